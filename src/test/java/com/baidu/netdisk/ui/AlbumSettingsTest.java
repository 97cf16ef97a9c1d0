package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.netdisk.backup.albumbackup.AlbumTestSupport;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AlbumSettingsTest {

    private ActivityController<AlbumSettings> controller;

    @Before
    public void setUp() {
        AlbumTestSupport.setUp();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Null when the test failed before building the activity.
            controller.pause().stop().destroy();
        }
        AlbumTestSupport.tearDown();
    }

    /** Turning the switch on backs the album's photos up to the server and says so on the screen. */
    @Test
    public void switchOnBacksUpAlbumPhotos() throws Exception {
        TestAccounts.signIn("albsw");
        AlbumTestSupport.addPhoto("switch_a.jpg", "photo a");
        AlbumTestSupport.addPhoto("switch_b.jpg", "photo b");

        controller = Robolectric.buildActivity(AlbumSettings.class).setup();
        AlbumSettings activity = controller.get();
        activity.findViewById(R.id.album_sync_checkbox).performClick();
        // Runs the work the click posted to the main looper before the settings are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ConfigStore2.getBoolean("photo_auto_backup", false));
        assertTrue(ConfigStore2.getBoolean("video_auto_backup", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.album_sync_list).getVisibility());

        // The switch only asked for the backup services; they run when this call runs them.
        AlbumTestSupport.runStartedServices();
        TestWait.until("photos on the server", () -> AlbumTestSupport.serverFile("switch_a.jpg") != null
                && AlbumTestSupport.serverFile("switch_b.jpg") != null, 30000);
        // The server copy holds the bytes given to addPhoto.
        assertEquals("photo a", new String(Files.readAllBytes(AlbumTestSupport.serverFile("switch_a.jpg").toPath()), "UTF-8"));
        // The finish time is stored first and then shown as four digits, two, two, a space and
        // hh:mm.
        TestWait.until("end time on screen", () -> ConfigStore2.getLong("album_process_end_time", 0L) != 0
                && ((TextView) activity.findViewById(R.id.album_backup_promp_explain)).getText().toString()
                        .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}
