/*
 * Tests the album backup prompt activity. Pressing its start button finishes the prompt, stores
 * both the prompt flag and the photo auto-backup flag, and starts the backup. The photo added
 * beforehand is then uploaded with its content unchanged. Shared album set-up and tear-down
 * surround the test.
 */
package com.baidu.netdisk.ui.widget;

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

/** The album backup prompt: starting backup from it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupDialogTest {

    @Before
    public void setUp() {
        AlbumTestSupport.setUp();
    }

    @After
    public void tearDown() {
        AlbumTestSupport.tearDown();
    }

    @Test
    public void startButtonBacksUpAlbum() throws Exception {
        TestAccounts.signIn("albdlg");
        AlbumTestSupport.addPhoto("dialog_a.jpg", "dialog photo");
        AlbumBackupDialog dialog = Robolectric.buildActivity(AlbumBackupDialog.class).setup().get();

        dialog.findViewById(R.id.album_backup_dialog_start).performClick();
        // Work posted by the click runs before the finish and the flags are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isFinishing());
        // Both flags are read with false as the default, so they pass only if the click stored
        // them true.
        assertTrue(ConfigStore2.getBoolean("album_backup_dialog", false));
        assertTrue(ConfigStore2.getBoolean("photo_auto_backup", false));
        // The backup services started by the click run only when the fixture runs them.
        AlbumTestSupport.runStartedServices();
        // The upload can take longer than other waits, so this one allows 30000 ms.
        TestWait.until("photo on the server", () -> AlbumTestSupport.serverFile("dialog_a.jpg") != null, 30000);
        assertEquals("dialog photo",
                new String(Files.readAllBytes(AlbumTestSupport.serverFile("dialog_a.jpg").toPath()), "UTF-8"));
    }
}
