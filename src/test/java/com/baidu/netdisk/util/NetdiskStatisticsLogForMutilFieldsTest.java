/*
 * Tests the multi-field statistics. A tab click on the main screen is counted, then uploaded,
 * which the test sees as a new file in the server's statistics folder. After the upload, the
 * per-user local file is deleted and the error flag is cleared. A second test sets the pending and
 * error flags, and start() then sends the counts and clears both flags.
 */
package com.baidu.netdisk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.MainActivity;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The multi-field statistics: counted by the app's calls, uploaded to the server, cleared after. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskStatisticsLogForMutilFieldsTest {

    /**
     * Counts the files the server has received, or 0 if the folder does not exist yet.
     */
    private static int received() {
        String[] names = new File(TestServer.dataDir(), "statistics").list();
        return names == null ? 0 : names.length;
    }

    /**
     * The local counts file is per user: the shared prefs folder, then the signed-in uid, then the
     * file name.
     */
    private static File kept() {
        return new File(NetdiskStatisticsLogForMutilFields.sharedPrefsDir
                + AccountUtils.getInstance().getUidValue() + "netdiskstatisticsmutilfields.ini");
    }

    @Test
    public void tabClicksAreUploadedAndCleared() throws Exception {
        TestAccounts.signIn("mfstatsuser");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rb_transferlist).performClick();
        // Idling after the click lets the counting done for the tab switch run before the upload
        // is asked for.
        shadowOf(Looper.getMainLooper()).idle();

        // The count is taken first, so uploads from other tests already on the server don't end
        // the wait.
        final int before = received();
        // as LogoutListener does, and the foreground check once the app is in the background
        NetdiskStatisticsLogForMutilFields.getInstance().uploadWhenNetworkAvailable();
        TestWait.until("the statistics on the server", () -> received() > before);
        // The uploading flag is checked separately, because the file can reach the server before
        // local clean-up has run.
        TestWait.until("the upload to finish", () -> !NetdiskStatisticsLogForMutilFields.getInstance().uploading);
        assertFalse(kept().exists());
        // The default here is true, so this passes only if the error flag is stored as false.
        assertFalse(ConfigStore2.getBoolean("mutil_field_statistics_upload_error", true));
    }

    /** A failed upload left the flag that NetDiskApplication turns into a re-upload after sign-in. */
    @Test
    public void uploadAfterAnErrorIsSentAtStart() throws Exception {
        TestAccounts.signIn("mfstatsretry");
        NetdiskStatisticsLogForMutilFields stats = NetdiskStatisticsLogForMutilFields.getInstance();
        // One event is counted so there is something to upload.
        stats.updateCount("Netdisk_Tab_App_Tools_Click");
        ConfigStore2.putBoolean("is_need_upload_mutil_field_statistics", true);
        ConfigStore2.putBoolean("mutil_field_statistics_upload_error", true);
        // The flags are committed, so start() finds them in the stored settings.
        ConfigStore2.commit();
        final int before = received();
        stats.start(); // as Navigate does once the account is signed in
        TestWait.until("the statistics on the server", () -> received() > before);
        TestWait.until("the upload to finish", () -> !stats.uploading);
        // Both flags read with a true default, so they must have been stored false by the finished
        // upload.
        assertFalse(ConfigStore2.getBoolean("is_need_upload_mutil_field_statistics", true));
        assertFalse(ConfigStore2.getBoolean("mutil_field_statistics_upload_error", true));
        assertFalse(kept().exists());
    }
}
