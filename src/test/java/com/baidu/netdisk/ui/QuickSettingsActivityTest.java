package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

import java.nio.file.Files;

/** The quick settings screen's album item. */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsActivityTest {

    @Before
    public void setUp() {
        AlbumTestSupport.setUp();
    }

    @After
    public void tearDown() {
        AlbumTestSupport.tearDown();
    }

    /** The album item starts checked; leaving with it checked turns backup on and backs the album up. */
    @Test
    public void albumItemTurnsBackupOn() throws Exception {
        TestAccounts.signIn("albquick");
        AlbumTestSupport.addPhoto("quick_a.jpg", "quick photo");
        QuickSettingsActivity activity = Robolectric.buildActivity(QuickSettingsActivity.class).setup().get();

        activity.findViewById(R.id.setDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ConfigStore2.getBoolean("album_user_guide_checked", false));

        // What MyNetdiskActivity does with the result of the quick settings screen.
        QuickSettingsActivity.processUserGuideResult(activity);
        assertTrue(ConfigStore2.getBoolean("photo_auto_backup", false));
        assertTrue(ConfigStore2.getBoolean("video_auto_backup", false));
        AlbumTestSupport.runStartedServices();
        TestWait.until("photo on the server", () -> AlbumTestSupport.serverFile("quick_a.jpg") != null, 30000);
        assertEquals("quick photo",
                new String(Files.readAllBytes(AlbumTestSupport.serverFile("quick_a.jpg").toPath()), "UTF-8"));
    }
}
