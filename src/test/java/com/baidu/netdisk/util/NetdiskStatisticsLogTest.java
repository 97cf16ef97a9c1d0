/*
 * Tests that counts recorded on a screen are written to the statistics ini file, uploaded to the
 * local test server and then cleared, and that a stored string value survives a write and re-read
 * of that file. Both tests work on NetdiskStatisticsLog's static fields (counts, stringValues,
 * iniFile, backupOpen), so state left by one test can be seen by the other.
 */
package com.baidu.netdisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.SettingsActivity;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The usage statistics: counted on the screens, kept in their file and uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskStatisticsLogTest {

    @Test
    public void countedEventsAreKeptAndUploaded() throws Exception {
        TestAccounts.signIn("statsuser");
        ConfigStore2.reload();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_feedback).performClick();
        NetdiskStatisticsLog.commitToFile(); // as a screen does when it pauses
        // The whole file is read as UTF-8 text, and it is the assertion message, so a failure
        // shows what the file held.
        String kept = new String(Files.readAllBytes(NetdiskStatisticsLog.iniFile.toPath()), "UTF-8");
        assertTrue(kept, kept.contains("click_feedback="));

        final File received = new File(TestServer.dataDir(), "statistics");
        // list() gives null while the folder does not exist yet, which counts as zero files here;
        // the wait below needs at least one file more than this.
        final int before = received.list() == null ? 0 : received.list().length;
        // what the delayed check does once the app has been in the background for a minute
        NetdiskStatisticsLog.uploadIfNetworkAvailable();
        // The upload is not finished when the call returns, so the test polls for a new file in
        // the server's statistics folder.
        TestWait.until("the statistics on the server", () -> received.list() != null && received.list().length > before);
        // A new file on the server comes before the upload ends, so backupOpen must turn false
        // before the local state is checked.
        TestWait.until("the upload to finish", () -> !NetdiskStatisticsLog.backupOpen);
        assertFalse(NetdiskStatisticsLog.iniFile.exists());
        assertFalse(NetdiskStatisticsLog.counts.containsKey("click_feedback"));
        // The default true means that a missing statistics_upload_error key would also fail this
        // check, so the flag must have been written as false.
        assertFalse(ConfigStore2.getBoolean("statistics_upload_error", true));
    }

    @Test
    public void aKeptAddressWithQueryParametersIsReadBackWhole() throws Exception {
        String address = "http://pan.example.test/share?uk=12&shareid=34";
        // The address holds '=' and '&', and the kept file puts '=' after each key, so reading
        // back must keep everything after the first '='.
        NetdiskStatisticsLog.reportReserved1(address);
        assertTrue(NetdiskStatisticsLog.commitToFile());
        // The maps are emptied and refilled while holding NetdiskStatisticsLog.lock, so other code
        // that takes the same lock never sees them empty.
        synchronized (NetdiskStatisticsLog.lock) {
            NetdiskStatisticsLog.stringValues.clear();
            NetdiskStatisticsLog.counts.clear();
            // as after a failed upload
            NetdiskStatisticsLog.readCountsFromFile();
        }
        // Both maps were emptied first, so this value can only have come back from the file.
        assertEquals(address, NetdiskStatisticsLog.stringValues.get("reserved1"));
    }
}
