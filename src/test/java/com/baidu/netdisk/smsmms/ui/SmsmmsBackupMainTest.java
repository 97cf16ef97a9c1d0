/*
 * Drives the SMS backup screen SmsmmsBackupMain through backup and restore, with PhoneProviders
 * supplying the phone's SMS store and the server's per-device sections. Each test signs in a new
 * account, resets the SMS singletons, clicks buttons and idles the main looper. It then waits for
 * the result dialog text and checks what reached the server or the phone. The screen shows a
 * result before the process-wide SMS queue is freed, so the helpers and the teardown wait for
 * SmsActionList to empty before anything else runs.
 */
package com.baidu.netdisk.smsmms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.pimtestsupport.PhoneProviders;
import com.baidu.netdisk.smsmms.logic.PimSmsManager;
import com.baidu.netdisk.smsmms.logic.SmsBackupPrefs;
import com.baidu.netdisk.smsmms.logic.task.SmsActionList;
import com.baidu.netdisk.smsmms.logic.task.SmsRestoreTask;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;
import com.baidu.pim.PimMessageEndBean;
import com.baidu.pim.PimMsgResultBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class SmsmmsBackupMainTest {

    @Before
    public void setUp() {
        // The providers are installed before each test, before any activity is built, so the
        // screen's first queries already see them.
        PhoneProviders.install();
    }

    /** No test leaves a task in the process-wide SMS queue for the next one. */
    @After
    public void tearDown() {
        awaitQueueFree();
    }

    /**
     * The screen shows a result before the task's end reaches SmsTaskManger, which frees the queue
     * a moment later; the next backup or restore is only taken once it is free.
     */
    private static void awaitQueueFree() {
        TestWait.until("SMS task queue free", () -> SmsActionList.getInstance().size() == 0);
    }

    /** Signs in as the app's sign-in does, after a logout has reset the SMS singletons. */
    private static String signIn(String user) {
        String bduss = TestAccounts.signIn(user);
        PimSmsManager.resetInstance();
        SmsTaskManger.resetInstance();
        return bduss;
    }

    private static void click(SmsmmsBackupMain a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted there, so a dialog the click shows
        // exists before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages the server keeps for all devices of the user. */
    private static int serverCount(String bduss) throws Exception {
        // The sms section maps each device key to an object that holds a messages array. The
        // lengths of all devices are summed, so messages uploaded by other phones are counted too.
        JSONObject sms = PhoneProviders.serverSection(bduss, "sms");
        int n = 0;
        for (Iterator<String> it = sms.keys(); it.hasNext();) {
            n += sms.getJSONObject(it.next()).getJSONArray("messages").length();
        }
        return n;
    }

    private static String dialogText() {
        // Reads the info text of whichever dialog was shown last; this throws a
        // NullPointerException if no dialog has been shown yet.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.smsmms_info_text)).getText().toString();
    }

    @Test
    public void backupSendsThePhonesMessagesAndShowsCountAndTime() throws Exception {
        final String bduss = signIn("pimSms1");
        PhoneProviders.addSms("10086", "hello", 1000L, 1);
        PhoneProviders.addSms("10086", "hi back", 2000L, 2);
        PhoneProviders.addSms("95555", "balance", 3000L, 1);
        ActivityController<SmsmmsBackupMain> c = Robolectric.buildActivity(SmsmmsBackupMain.class).setup();
        SmsmmsBackupMain a = c.get();

        click(a, R.id.smsmms_backup_button);
        // The expected text is the format string filled with 3, the number of messages added to
        // the phone above.
        final String done = a.getString(R.string.smsmms_info_text, 3);
        TestWait.until("backup result", () -> done.equals(dialogText()));
        awaitQueueFree(); // the task keeps the backup time just after the screen shows the result
        // The server holds 3 messages because this account had none before and the backup sent all
        // three.
        assertEquals(3, serverCount(bduss));

        // After a pause and resume cycle, the time label must hold exactly the value that
        // SmsBackupPrefs stored.
        c.pause().resume();
        TextView time = (TextView) a.findViewById(R.id.smsmms_backup_time_text_info);
        assertFalse(time.getText().toString().isEmpty());
        assertEquals(SmsBackupPrefs.getBackupTime(), time.getText().toString());
    }

    /** Backs up the phone's messages through the screen as the phone with this Android id. */
    private static void backUpAs(SmsmmsBackupMain a, String androidId, int count) {
        // The Android id is set before the click, so each call files its backup under a different
        // device.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        click(a, R.id.smsmms_backup_button);
        final String done = a.getString(R.string.smsmms_info_text, count);
        TestWait.until("backup result", () -> done.equals(dialogText()));
        // Waiting for the queue to be free before the dismiss ensures that the next backup or
        // restore is taken.
        awaitQueueFree();
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void restoreListsTheDevicesAndRestoresTheChosenOnesMessages() throws Exception {
        signIn("pimSms2");
        ActivityController<SmsmmsBackupMain> c = Robolectric.buildActivity(SmsmmsBackupMain.class).setup();
        SmsmmsBackupMain a = c.get();
        PhoneProviders.addSms("10086", "from phone a", 1000L, 1);
        PhoneProviders.addSms("10010", "sent on a", 2000L, 2);
        backUpAs(a, "aaaa1111", 2);
        // Wiping between the backups means the second phone uploads only its own message, which
        // gives per-device counts of 2 and 1.
        PhoneProviders.wipeSms();
        PhoneProviders.addSms("95555", "from phone b", 3000L, 1);
        backUpAs(a, "bbbb2222", 1);
        // The phone is empty again, so the messages checked at the end can only have come from the
        // restore.
        PhoneProviders.wipeSms();

        click(a, R.id.smsmms_restore_button);
        TestWait.until("device list", () -> a.deviceChoosenDialog != null && a.deviceChoosenDialog.isShowing());
        ListView list = (ListView) a.deviceChoosenDialog.findViewById(R.id.list_content);
        // a row for all devices (3 messages), then one a device with its count
        assertEquals(3, list.getAdapter().getCount());
        // Rows after the first have no order the test relies on, so device a's row is found by its
        // count of 2. The first row's 3 is 2 + 1 over both devices.
        int rowOfA = -1;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String count = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
            if (i == 0) {
                assertEquals("3", count);
            } else if ("2".equals(count)) {
                rowOfA = i;
            }
        }
        // Clicking the row selects device a, and the dialog's OK button then starts the restore of
        // that device only.
        list.performItemClick(list.getAdapter().getView(rowOfA, null, list), rowOfA, rowOfA);
        a.deviceChoosenDialog.findViewById(R.id.alertdialog_btn_ok).performClick();

        // The success text is filled with 2, the number of messages device a backed up.
        final String done = a.getString(R.string.smsmms_restore_success, 2);
        TestWait.until("restore result", () -> a.restoreResultDialog != null && a.restoreResultDialog.isShowing()
                && done.equals(((TextView) a.restoreResultDialog.findViewById(R.id.smsmms_info_text)).getText()
                        .toString()));
        // Each message is given as number:body, and the phone must hold only device a's two
        // messages in this order.
        assertEquals(Arrays.asList("10086:from phone a", "10010:sent on a"), PhoneProviders.messages());
    }

    @Test
    public void nothingToBackUpNothingToRestoreAndTooManyToRestoreEachGetANoticeAndFreeTheQueue() throws Exception {
        final String bduss = signIn("pimSms4");
        final SmsmmsBackupMain a = Robolectric.buildActivity(SmsmmsBackupMain.class).setup().get();

        click(a, R.id.smsmms_backup_button);
        // With nothing on the phone, the notice is already shown once the looper is idled, so no
        // wait is needed.
        assertEquals(a.getString(R.string.smsmms_no_sms), dialogText());

        click(a, R.id.smsmms_restore_button);
        final String none = a.getString(R.string.smsmms_restore_none);
        // This account has no backups in the cloud, so the restore shows the nothing-to-restore
        // notice.
        TestWait.until("nothing to restore", () -> none.equals(dialogText()));

        // more messages in the cloud than one restore may write
        PhoneProviders.backupFromAnotherPhone(bduss, "big0001", "Big_big000", 2001);
        click(a, R.id.smsmms_restore_button);
        // The 2001 uploaded messages are one more than the 2000 filled into the limit text.
        final String limit = a.getString(R.string.smsmms_restore_limit, 2000);
        TestWait.until("restore limit", () -> a.restoreResultDialog != null && a.restoreResultDialog.isShowing()
                && limit.equals(((TextView) a.restoreResultDialog.findViewById(R.id.smsmms_info_text)).getText()
                        .toString()));
        // When the limit is exceeded, nothing is written to the phone.
        assertEquals(0, PhoneProviders.messages().size());

        // none of these left a task behind: a backup still runs
        PhoneProviders.addSms("10086", "still works", 4000L, 1);
        click(a, R.id.smsmms_backup_button);
        final String done = a.getString(R.string.smsmms_info_text, 1);
        TestWait.until("backup result", () -> done.equals(dialogText()));
        // The expected 2002 is the 2001 messages from the other phone plus the one just backed up.
        assertEquals(2002, serverCount(bduss));
    }

    /** A restore the SDK ends with the network error is shown as failed, not as a success. */
    @Test
    public void aRestoreEndingOnTheNetworkErrorIsNotShownAsASuccess() throws Exception {
        final String bduss = signIn("pimSms6");
        // There are two cloud devices with one message each, so the restore click stops at the
        // device-choice dialog with its restore task already queued.
        PhoneProviders.backupFromAnotherPhone(bduss, "net0001", "Galaxy_net001", 1);
        PhoneProviders.backupFromAnotherPhone(bduss, "net0002", "Galaxy_net002", 1);
        final SmsmmsBackupMain a = Robolectric.buildActivity(SmsmmsBackupMain.class).setup().get();
        click(a, R.id.smsmms_restore_button);
        TestWait.until("device list", () -> a.deviceChoosenDialog != null && a.deviceChoosenDialog.isShowing());

        ((SmsRestoreTask) SmsActionList.getInstance().get(0)).onEnd(
                new PimMessageEndBean(39304, "server not reachable", new PimMsgResultBean()));
        // The queued restore task is ended directly with that code and an empty result bean, and a
        // result dialog must still appear.
        TestWait.until("restore result", () -> a.restoreResultDialog != null && a.restoreResultDialog.isShowing());
        // The text is the partly-success string filled with 0 restored messages.
        assertEquals(a.getString(R.string.smsmms_restore_success_partly, 0),
                ((TextView) a.restoreResultDialog.findViewById(R.id.smsmms_info_text)).getText().toString());
        ImageView icon = (ImageView) a.restoreResultDialog.findViewById(R.id.smsmms_icon);
        // getCreatedFromResId tells which drawable resource the icon was built from, and here it
        // must be the error icon.
        assertEquals(R.drawable.smsmms_error_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
