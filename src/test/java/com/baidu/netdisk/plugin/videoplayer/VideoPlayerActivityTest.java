package com.baidu.netdisk.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.VideoPluginFixture;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingResultReceiver.class)
public class VideoPlayerActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OpenFileHelper.getInstance().resetViewerState();
    }

    @Test
    public void playsTheFileListVideoAndPausesAndSeeks() throws Exception {
        String bduss = TestAccounts.signIn("videoplayer1");
        putOnServer(bduss, "/movies/clip.mp4", "not really a movie");
        VideoPluginFixture.installPlugin(app);
        VideoPluginFixture.useNetwork(true);

        // what the file list calls for a video once the player is installed
        VideoPlayerPluginManager.getInstance().playVideo(app, false, true,
                CloudUris.getDirectoryUri("/movies/clip.mp4", bduss));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        final VideoPlayerActivity activity = controller.get();
        runStartedServices();
        TestWait.until("playing", () -> activity.mMediaPlayer != null && activity.mMediaPlayer.isPlaying());

        assertEquals("clip", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        assertTrue(activity.videoPlayPath.startsWith(TestServer.baseUrl() + "/rest/2.0/pcs/file?method=streaming"));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.mediacontroller_progress);
        ImageButton play = (ImageButton) activity.findViewById(R.id.pause);
        assertTrue(seekBar.isEnabled() && play.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(10, seekBar.getMax());
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.time)).getText().toString());

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play_selector, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mMediaPlayer.isPlaying());

        dragTo(seekBar, 0.6f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("position " + activity.mMediaPlayer.getCurrentPosition(),
                activity.mMediaPlayer.getCurrentPosition() >= 5);
        controller.pause().stop().destroy();
    }

    /** A finger put on the bar at the share of its width, lifted there. */
    static void dragTo(SeekBar bar, float share) {
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the services the screen started, as the system would. */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (FileSystemService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(FileSystemService.class, service).create().startCommand(0, 1);
            }
        }
    }

    /** Puts a file straight into the user's disk on the server stand-in. */
    static void putOnServer(String bduss, String path, String content) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(bduss.getBytes(StandardCharsets.UTF_8));
        long uk = 0;
        for (int i = 0; i < 6; i++) {
            uk = (uk << 8) | (hash[i] & 0xff);
        }
        File file = new File(TestServer.dataDir(), (uk + 1) + "/files" + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
