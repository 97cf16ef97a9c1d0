/*
 * Exercises the contact sync settings screen against fake phone providers and the test server. The
 * first test backs up two contacts by a manual sync and checks that the tip then shows the sync
 * time. It then wipes the phone and syncs again to restore the same contacts. The second turns
 * auto sync on and checks that it syncs at once. After a contact is added and the change flag is
 * set, firing the next scheduled alarm syncs again, uploads it and clears the flag.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.pimtestsupport.PhoneProviders;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PimSettingsActivityTest {

    @Before
    public void setUp() {
        // The fake providers are installed before each test so the contact reads and writes below
        // go to them.
        PhoneProviders.install();
    }

    /** Signs in as the app's sign-in does, which builds a new contact client for the user. */
    private static String signIn(String user) {
        String bduss = TestAccounts.signIn(user);
        // The contact client is rebuilt after each sign-in so it works for this user rather than
        // one from an earlier test.
        ContactSDKManager.getInstance().resetInstance();
        return bduss;
    }

    static void click(PimSettingsActivity a, int id) {
        a.findViewById(id).performClick();
        // Draining the main looper runs whatever the click posted before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the sync to start and end; the end shows 12 s after the SDK's last call. */
    static void waitForSyncEnd(final PimSettingsActivity a) {
        final TextView tips = (TextView) a.findViewById(R.id.pim_sync_state_tips);
        final String running = a.getString(R.string.pim_sync_running_state_tips);
        final String success = a.getString(R.string.pim_sync_success_state_tips);
        // Waiting for the running tip first keeps the success check below from matching a success
        // tip left by an earlier sync.
        TestWait.until("sync start", () -> running.equals(tips.getText().toString()));
        TestWait.until("sync end", () -> {
            // Each check advances fake time by one second, so the 12 s delay before the end tip
            // takes about twelve checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return success.equals(tips.getText().toString());
        });
    }

    @Test
    public void manualSyncBacksUpContactsAndRestoresThemToAWipedPhone() throws Exception {
        final String bduss = signIn("pimContacts1");
        PhoneProviders.addContact("Alice", "13800000001");
        PhoneProviders.addContact("Bob", "13800000002");
        PimSettingsActivity a = Robolectric.buildActivity(PimSettingsActivity.class).setup().get();

        click(a, R.id.pim_manual_start);
        // optJSONArray gives null when the server section has no contacts array yet, so this wait
        // needs the array to exist with both contacts.
        TestWait.until("contacts on the server",
                () -> PhoneProviders.serverSection(bduss, "contacts").optJSONArray("contacts").length() == 2);
        waitForSyncEnd(a);
        // five seconds later the tip shows the time of the sync
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the extra five seconds, the tip holds address_process_end_time formatted with the
        // screen's own date format.
        assertEquals(a.mDateFormat.format(new Date(ConfigStore2.getLong("address_process_end_time"))),
                ((TextView) a.findViewById(R.id.pim_sync_state_tips)).getText().toString());

        PhoneProviders.wipeContacts();
        click(a, R.id.pim_manual_start);
        waitForSyncEnd(a);
        // Contacts come back as "name:number" strings, in this order, after restoring onto the
        // wiped phone.
        assertEquals(Arrays.asList("Alice:13800000001", "Bob:13800000002"), PhoneProviders.contacts());
    }

    @Test
    public void autoSyncSyncsNowAndAgainWhenTheAlarmFindsTheContactsChanged() throws Exception {
        final String bduss = signIn("pimContacts2");
        Robolectric.buildService(NetdiskService.class).create();
        PhoneProviders.addContact("Carol", "13800000003");
        PimSettingsActivity a = Robolectric.buildActivity(PimSettingsActivity.class).setup().get();

        click(a, R.id.pim_auto_sync_layout);
        // Clicking the whole item layout toggles its checkbox, which starts a sync immediately.
        assertTrue(((CheckBox) a.findViewById(R.id.pim_sync_checkbox)).isChecked());
        waitForSyncEnd(a);
        assertEquals(1, PhoneProviders.serverSection(bduss, "contacts").getJSONArray("contacts").length());

        // the contact observer notes the change; the six-hour alarm then syncs it
        PhoneProviders.addContact("Dave", "13800000004");
        TestWait.until("change noted", () -> ConfigStore.getBoolean("contact_db_changed"));
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // Sending the alarm's pending intent runs the scheduled sync directly instead of advancing
        // six hours of fake time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        waitForSyncEnd(a);
        assertEquals(2, PhoneProviders.serverSection(bduss, "contacts").getJSONArray("contacts").length());
        // The alarm's sync clears the change flag once the new contact is uploaded.
        assertFalse(ConfigStore.getBoolean("contact_db_changed"));
    }
}
