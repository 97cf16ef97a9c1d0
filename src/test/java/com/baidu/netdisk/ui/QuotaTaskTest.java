/*
 * Tests the free-quota task flow with the settings screen as host. The first test waits for the
 * quota to show, then opens the task page from settings. It waits until tasks 7 and 9 are counted
 * as reported and the total changes from one containing "10" to one containing "12". It then
 * checks the page loads the user's task URL and clears the new-task mark. The second creates task
 * 7 with a result receiver, waits for the guide, checks its text and that it is marked shown, then
 * follows its button through settings to the task page.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.receiver.CreateQuotaTaskResultReceiver;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The free-quota tasks: the task page from settings, and the guide after the first sign-in. */
@RunWith(RobolectricTestRunner.class)
public class QuotaTaskTest {

    @Test
    public void theTaskPageFromSettingsReportsTheTasksAndTheSpaceGrows() throws Exception {
        TestAccounts.signIn("quotapage");
        ConfigStore2.reload(); // the user's own settings, as Navigate loads them after sign-in
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // One second of fake time lets the work the screen posted at setup run before its started
        // services are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Services the screen starts do not run under Robolectric until this helper runs them.
        SettingsActivityTest.runStartedServices();
        TextView total = (TextView) settings.findViewById(R.id.total_storage_textview);
        // The match is on text containing "10", so any total shown with those digits ends the
        // wait.
        TestWait.until("the quota", () -> total.getText().toString().contains("10"));

        settings.findViewById(R.id.settings_quota_task).performClick();
        // The click only records the start of the task page; the test builds that activity itself
        // below from this intent.
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(QueryQuotaTaskActivity.class.getName(), page.getComponent().getClassName());
        // Reporting the tasks goes through started services, so each check runs them again; each
        // task's counter under its action key must reach 1.
        TestWait.until("the tasks reported and the new space shown", () -> {
            SettingsActivityTest.runStartedServices();
            return ConfigStore2.getInt("com.baidu.netdisk.ACTION_CREATE_TASK7", 0) == 1
                    && ConfigStore2.getInt("com.baidu.netdisk.ACTION_CREATE_TASK9", 0) == 1
                    && total.getText().toString().contains("12");
        });

        QueryQuotaTaskActivity tasks = Robolectric.buildActivity(QueryQuotaTaskActivity.class, page).setup().get();
        // The page's web view must load the task URL that ends with this user's name.
        assertTrue(shadowOf(tasks.mContentView).getLastLoadedUrl().endsWith("/wap/quota/task?username=quotapage"));
        // The mark is read with default true, so the wait ends only once false has been stored.
        TestWait.until("the new-task mark cleared", () -> !ConfigStore2.getBoolean("KEY_QUOTA_TASK_NEW", true));
    }

    @Test
    public void theFirstSignInTaskShowsTheGuideWhichLeadsToTheTaskPage() throws Exception {
        TestAccounts.signIn("quotaguide");
        ConfigStore2.reload();
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // as MyNetdiskActivity does at the first sign-in
        FileSystemServiceHelper.createTaskType7IfNeeded(host.getApplicationContext(),
                new CreateQuotaTaskResultReceiver(host, true));
        // A one-element array lets the wait hand the guide's intent out of the lambda.
        Intent[] guide = new Intent[1];
        TestWait.until("the guide", () -> {
            SettingsActivityTest.runStartedServices();
            // Each check takes the next started activity, so intents for other activities are
            // consumed until the guide appears.
            guide[0] = shadowOf(host).getNextStartedActivity();
            return guide[0] != null && QuotaTaskGuideActivity.class.getName().equals(guide[0].getComponent().getClassName());
        });
        QuotaTaskGuideActivity shown = Robolectric.buildActivity(QuotaTaskGuideActivity.class, guide[0]).setup().get();
        assertEquals(shown.getString(R.string.quota_task_login_sucess1),
                ((TextView) shown.findViewById(android.R.id.text1)).getText().toString());
        // The guide marks itself shown once displayed, so the flag is awaited rather than asserted
        // at once.
        TestWait.until("the guide marked as shown", NetDiskUtils::isQuotaTaskShown);

        // The go button finishes the guide and starts settings, which in turn starts the task page
        // from the intent it received.
        shown.findViewById(R.id.quota_task_guide_go).performClick();
        assertTrue(shown.isFinishing());
        Intent toSettings = shadowOf(shown).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        assertEquals(QueryQuotaTaskActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Task 7 is still counted once, so following the guide does not report it again.
        assertEquals(1, ConfigStore2.getInt("com.baidu.netdisk.ACTION_CREATE_TASK7", 0));
    }
}


