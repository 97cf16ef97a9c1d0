package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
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

import java.util.ArrayList;
import java.util.List;

/** The album backup screen: its switch, and the progress and count of a running backup. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackUpActivityTest {

    @Before
    public void setUp() {
        AlbumTestSupport.setUp();
    }

    @After
    public void tearDown() {
        AlbumTestSupport.tearDown();
    }

    /** The switch turns photo and video backup on, then off again. */
    @Test
    public void switchTurnsAlbumBackupOnAndOff() {
        TestAccounts.signIn("albscr");
        AlbumBackUpActivity activity = Robolectric.buildActivity(AlbumBackUpActivity.class).setup().get();
        View toggle = activity.findViewById(R.id.album_auto_sync_layout);

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConfigStore2.getBoolean("photo_auto_backup", false));
        assertTrue(ConfigStore2.getBoolean("video_auto_backup", false));

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ConfigStore2.getBoolean("photo_auto_backup", true));
        assertEquals(false, ConfigStore2.getBoolean("video_auto_backup", true));
    }

    /** While photos are sent the screen shows the progress bar and how many are left. */
    @Test
    public void runningBackupShowsProgressAndCount() throws Exception {
        TestAccounts.signIn("albprog");
        ConfigStore2.putBoolean("photo_auto_backup", true);
        ConfigStore2.putBoolean("video_auto_backup", true);
        ConfigStore2.commit();
        AlbumTestSupport.addPhoto("prog_a.jpg", "a");
        AlbumTestSupport.addPhoto("prog_b.jpg", "b");
        AlbumTestSupport.addPhoto("prog_c.jpg", "c");
        final AlbumBackUpActivity activity = Robolectric.buildActivity(AlbumBackUpActivity.class).setup().get();
        final TextView explain = (TextView) activity.findViewById(R.id.album_backup_promp_explain);
        final ProgressBar bar = (ProgressBar) activity.findViewById(R.id.album_backup_progressbar);
        final List<String> shown = new ArrayList<String>();
        // Added after the screen's own callback, so it sees what the screen drew for each event.
        AlbumBackupRestoreManager.getInstance().addCallback(new IBackupCallback() {
            @Override
            public void onBackupCallback(BackupInfo info) {
                if (info.getType() == 6 && bar.getVisibility() == View.VISIBLE) {
                    shown.add(explain.getText().toString());
                }
            }
        });

        AlbumBackupRestoreManager.getInstance().startBackup();
        AlbumTestSupport.runStartedServices();
        TestWait.until("all photos on the server", () -> AlbumTestSupport.serverFile("prog_a.jpg") != null
                && AlbumTestSupport.serverFile("prog_b.jpg") != null && AlbumTestSupport.serverFile("prog_c.jpg") != null
                && ConfigStore2.getLong("album_process_end_time", 0L) != 0, 30000);

        // The count is read when the screen draws the event, so uploads already done may be off it:
        // the screen showed some of the three photos as left to send while the bar was up.
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.album_backup_prompt_unsend_account, 3))
                || shown.contains(activity.getString(R.string.album_backup_prompt_unsend_account, 2))
                || shown.contains(activity.getString(R.string.album_backup_prompt_unsend_account, 1)));
        TestWait.until("end time shown", () -> explain.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}
