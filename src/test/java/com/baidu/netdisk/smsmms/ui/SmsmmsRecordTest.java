/*
 * Tests SmsmmsRecord, the screen that lists SMS operations and cloud devices. With no operation
 * logged on this phone, the screen shows the cloud's devices and total count. After a backup run
 * through SmsmmsBackupMain, a new record screen lists one row with its counts. The second test
 * notifies a change on the operations URI and waits for a new finished device query task, which
 * shows that an empty record list queries the cloud again on each load.
 */
package com.baidu.netdisk.smsmms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.pimtestsupport.PhoneProviders;
import com.baidu.netdisk.provider.SmsOperationUriParser;
import com.baidu.netdisk.smsmms.logic.PimSmsManager;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsmmsRecordTest {

    @Before
    public void setUp() {
        PhoneProviders.install();
    }

    private static String text(View parent, int id) {
        // Fails with a ClassCastException or NullPointerException if the id is not a TextView
        // under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsShowTheCloudDevicesUntilThisPhoneLogsAnOperation() throws Exception {
        String bduss = TestAccounts.signIn("pimSms3");
        PimSmsManager.resetInstance();
        SmsTaskManger.resetInstance();
        // A single message from another phone, filed under the device name Galaxy_old000, is the
        // only content in the cloud.
        PhoneProviders.backupFromAnotherPhone(bduss, "old0001", "Galaxy_old000", 1);

        // nothing logged on this phone yet: the cloud's devices and count
        SmsmmsRecord r = Robolectric.buildActivity(SmsmmsRecord.class).setup().get();
        final ListView devices = (ListView) r.findViewById(R.id.device_listview);
        // The adapter is null until the device query delivers, so the wait polls for it.
        TestWait.until("device list", () -> devices.getAdapter() != null);
        // The cloud count is 1, the single message uploaded above.
        assertEquals(r.getString(R.string.smsmms_record_cloud_count, 1), text(r.getWindow().getDecorView(), R.id.cloud_count_text));
        View device = devices.getAdapter().getView(0, null, devices);
        assertEquals("Galaxy_old000", text(device, R.id.record_devices_item_text));
        assertEquals(r.getString(R.string.smsmms_record_device_sms_cloud_count, 1),
                text(device, R.id.record_devices_num_item_text));

        // a manual backup of this phone's two messages is logged and listed
        PhoneProviders.addSms("10010", "one", 1000L, 1);
        PhoneProviders.addSms("10010", "two", 2000L, 2);
        // The backup runs in a separate activity, and its result dialog is read through
        // ShadowDialog.
        final SmsmmsBackupMain a = Robolectric.buildActivity(SmsmmsBackupMain.class).setup().get();
        a.findViewById(R.id.smsmms_backup_button).performClick();
        final String done = a.getString(R.string.smsmms_info_text, 2);
        TestWait.until("backup result", () -> ShadowDialog.getLatestDialog() != null
                && done.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.smsmms_info_text)));
        // Only the intent that the record button starts is checked; Robolectric does not launch
        // it, so a new record screen is built by hand below.
        a.findViewById(R.id.smsmms_record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmsmmsRecord.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        final SmsmmsRecord r2 = Robolectric.buildActivity(SmsmmsRecord.class).setup().get();
        final ListView records = (ListView) r2.findViewById(R.id.record_listview);
        // One row is expected, for the single backup just logged.
        TestWait.until("record list", () -> records.getAdapter().getCount() == 1);
        View row = records.getAdapter().getView(0, null, records);
        // The action column of that row shows entry 1 of the sms_record_type array.
        assertEquals(r2.getResources().getStringArray(R.array.sms_record_type)[1], text(row, R.id.record_text_action));
        // Two messages succeeded, and the cloud column's 3 is the older phone's one message plus
        // these two.
        assertEquals("2", text(row, R.id.record_text_success));
        assertEquals("3", text(row, R.id.record_text_cloud));
        // With a record present, the record list layout is visible.
        assertEquals(View.VISIBLE, r2.findViewById(R.id.operation_record_list_layout).getVisibility());
    }

    /** Without records, each new load of the (still empty) record list queries the cloud again. */
    @Test
    public void aSecondEmptyRecordLoadQueriesTheCloudAgain() throws Exception {
        String bduss = TestAccounts.signIn("pimSms5");
        PimSmsManager.resetInstance();
        SmsTaskManger.resetInstance();
        PhoneProviders.backupFromAnotherPhone(bduss, "old0005", "Galaxy_old005", 1);

        final SmsmmsRecord r = Robolectric.buildActivity(SmsmmsRecord.class).setup().get();
        final ListView devices = (ListView) r.findViewById(R.id.device_listview);
        TestWait.until("device list", () -> devices.getAdapter() != null);
        // The first query task is kept so that a later one can be told apart by identity.
        final AsyncTask<?, ?, ?> first = r.getDeviceList;

        // the records change (nothing of this phone among them): the loader delivers again
        r.getContentResolver().notifyChange(SmsOperationUriParser.CONTENT_URI, null);
        // A notifyChange on the operations URI makes the loader deliver again. With still no
        // record from this phone, a new device task must start and finish.
        TestWait.until("second device query", () -> r.getDeviceList != first
                && r.getDeviceList.getStatus() == AsyncTask.Status.FINISHED);
        // The count stays 1 because nothing was uploaded in between.
        assertEquals(r.getString(R.string.smsmms_record_cloud_count, 1), text(r.getWindow().getDecorView(), R.id.cloud_count_text));
    }
}
