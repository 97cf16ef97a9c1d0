/*
 * Tests the album auto-backup from the media store to the test server. Each test signs in its own
 * account and turns photo and video backup on through ConfigStore2, with AlbumTestSupport setting
 * up and tearing down around every test. A run starts either when NetdiskService sees a new photo
 * or through AlbumBackupRestoreManager.startBackup. Queued services are run through
 * AlbumTestSupport, and TestWait polls for the uploaded file or a new album_process_end_time.
 * tearDown destroys the service a test built, if any, before the shared teardown.
 */
package com.baidu.netdisk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.backup.albumbackup.AlbumTestSupport;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.AlbumBackUpActivity;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The album backup run: what it uploads, what it skips, and when it waits. */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    /**
     * Set only by the tests that build NetdiskService, and left null otherwise, which is why
     * tearDown checks it.
     */
    private ServiceController<NetdiskService> netdiskService;

    @Before
    public void setUp() {
        AlbumTestSupport.setUp();
    }

    @After
    public void tearDown() {
        if (netdiskService != null) {
            netdiskService.destroy();
        }
        AlbumTestSupport.tearDown();
    }

    private static void turnOn() {
        ConfigStore2.putBoolean("photo_auto_backup", true);
        ConfigStore2.putBoolean("video_auto_backup", true);
        ConfigStore2.commit();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** A photo taken while backup is on is backed up when it appears in the media store. */
    @Test
    public void newPhotoIsBackedUpWhenItAppears() throws Exception {
        TestAccounts.signIn("albnew");
        turnOn();
        netdiskService = Robolectric.buildService(NetdiskService.class).create();
        // Lets the service's start-up work posted to the main looper run before the photo is
        // added.
        shadowOf(Looper.getMainLooper()).idle();

        AlbumTestSupport.addPhoto("appeared.jpg", "new photo");
        shadowOf(Looper.getMainLooper()).idle();
        // The upload runs in started services, which Robolectric only queues, so they are run
        // through AlbumTestSupport.
        AlbumTestSupport.runStartedServices();

        TestWait.until("new photo on the server", () -> AlbumTestSupport.serverFile("appeared.jpg") != null, 30000);
        assertEquals("new photo", read(AlbumTestSupport.serverFile("appeared.jpg")));
    }

    /** A second run uploads only the new photo: one already backed up is not sent again. */
    @Test
    public void alreadyBackedUpPhotosAreSkipped() throws Exception {
        TestAccounts.signIn("albskip");
        turnOn();
        AlbumTestSupport.addPhoto("skip_old.jpg", "old photo");
        AlbumBackupRestoreManager.getInstance().startBackup();
        AlbumTestSupport.runStartedServices();
        // The first run counts as done only once the file is on the server and
        // album_process_end_time is set. That time is kept so the second wait can recognise a new
        // run by a changed value.
        TestWait.until("first run ends", () -> AlbumTestSupport.serverFile("skip_old.jpg") != null
                && ConfigStore2.getLong("album_process_end_time", 0L) != 0, 30000);
        final long firstEnd = ConfigStore2.getLong("album_process_end_time", 0L);

        File old = AlbumTestSupport.serverFile("skip_old.jpg");
        // Overwriting the server copy makes a repeat upload visible, because the file would then
        // hold "old photo" again.
        Files.write(old.toPath(), "kept on server".getBytes("UTF-8"));

        Thread.sleep(5);
        AlbumTestSupport.addPhoto("skip_new.jpg", "new photo");
        AlbumBackupRestoreManager.getInstance().startBackup();
        AlbumTestSupport.runStartedServices();
        TestWait.until("second run ends", () -> AlbumTestSupport.serverFile("skip_new.jpg") != null
                && ConfigStore2.getLong("album_process_end_time", 0L) != firstEnd, 30000);

        assertEquals("kept on server", read(old));
        // Exactly two files in the folder, the old and the new one, so the old photo was not
        // stored a second time under another name.
        assertEquals(2, old.getParentFile().listFiles().length);
    }

    /** Without Wi-Fi the backup waits (the screen says so, nothing is sent) and starts when Wi-Fi comes. */
    @Test
    public void backupWaitsForWifi() throws Exception {
        TestAccounts.signIn("albwifi");
        turnOn();
        AlbumTestSupport.addPhoto("wifi_wait.jpg", "waiting photo");
        AlbumTestSupport.setWifi(false);
        netdiskService = Robolectric.buildService(NetdiskService.class).create();
        AlbumBackUpActivity screen = Robolectric.buildActivity(AlbumBackUpActivity.class).setup().get();

        AlbumBackupRestoreManager.getInstance().startBackup();
        shadowOf(Looper.getMainLooper()).idle();
        AlbumTestSupport.runStartedServices();
        // Nothing can be polled to prove an absence, so a fixed 500 ms pass is allowed before
        // checking that no upload appeared.
        Thread.sleep(500);
        assertNull(AlbumTestSupport.serverFile("wifi_wait.jpg"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wait_for_wifi),
                ((TextView) screen.findViewById(R.id.album_backup_promp_exception)).getText().toString());

        AlbumTestSupport.setWifi(true);
        // Broadcasting CONNECTIVITY_ACTION after switching Wi-Fi on tells receivers the network
        // changed. Then 15 s of main-looper time are advanced so any delayed work posted in
        // response can run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AlbumTestSupport.runStartedServices();
        TestWait.until("photo on the server after Wi-Fi", () -> AlbumTestSupport.serverFile("wifi_wait.jpg") != null,
                30000);
        assertTrue(ConfigStore2.getBoolean("photo_auto_backup", false));
    }
}
