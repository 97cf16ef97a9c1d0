/*
 * Tests the video player screen end to end under Robolectric. putOnServer places files straight
 * into the test server's user folder. The player is then started through the app's entry points
 * (the plugin manager, startVideoPlayerActivity, OpenFileHelper), and the captured intent is built
 * into an activity. runStartedServices runs each queued FileSystemService start, and TestWait
 * polls the activity's media player until it plays or fails. The tests cover pausing and seeking,
 * the prompt under useNetwork(false), a missing file, replay after the end, a quality switch,
 * saving or dropping an online copy, and local files.
 */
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
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * The Robolectric application, used as the context for launches and as the source of the
     * started-activity and started-service queues.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OpenFileHelper.getInstance().resetViewerState();
    }

    @Test
    public void playsTheFileListVideoAndPausesAndSeeks() throws Exception {
        String bduss = TestAccounts.signIn("videoplayer1");
        // The bytes are not a real video; the checks below still expect a 10-second duration.
        putOnServer(bduss, "/movies/clip.mp4", "not really a movie");
        VideoPluginFixture.installPlugin(app);
        VideoPluginFixture.useNetwork(true);

        // what the file list calls for a video once the player is installed
        VideoPlayerPluginManager.getInstance().playVideo(app, false, true,
                CloudUris.getDirectoryUri("/movies/clip.mp4", bduss));
        // playVideo only starts an activity, so the intent is taken from the application's queue,
        // checked to target VideoPlayerActivity, and then built.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        final VideoPlayerActivity activity = controller.get();
        // Robolectric only queues the services the screen started; without running them here the
        // player would never get a path to play.
        runStartedServices();
        TestWait.until("playing", () -> activity.mMediaPlayer != null && activity.mMediaPlayer.isPlaying());

        assertEquals("clip", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        // For a cloud file the play path is the test server's streaming URL, not a local file.
        assertTrue(activity.videoPlayPath.startsWith(TestServer.baseUrl() + "/rest/2.0/pcs/file?method=streaming"));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.mediacontroller_progress);
        ImageButton play = (ImageButton) activity.findViewById(R.id.pause);
        assertTrue(seekBar.isEnabled() && play.isEnabled());
        // Advances the main looper 400 ms so the screen's posted progress updates run; only then
        // do the bar's max of 10 and the "00:10" label show the duration.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(10, seekBar.getMax());
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.time)).getText().toString());

        // The pause button toggles: the first click pauses and swaps in the play icon, and the
        // second click resumes.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play_selector, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mMediaPlayer.isPlaying());

        // Lifting the finger at 60% of a bar whose max is 10 aims near 6. The check accepts any
        // position from 5 upward.
        dragTo(seekBar, 0.6f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("position " + activity.mMediaPlayer.getCurrentPosition(),
                activity.mMediaPlayer.getCurrentPosition() >= 5);
        // Ending the lifecycle releases the player before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void onlineVideoLeavesTheCloudOnExitUnlessSaved() throws Exception {
        String bduss = TestAccounts.signIn("videoonline1");
        // putOnServer returns the server-side file, so whether the cloud copy survives can be
        // checked on disk.
        File kept = putOnServer(bduss, "/copied/kept.mp4", "kept");
        File dropped = putOnServer(bduss, "/copied/dropped.mp4", "dropped");
        VideoPluginFixture.useNetwork(true);

        ActivityController<VideoPlayerActivity> saved = openOnline("/copied/kept.mp4");
        // In this online mode the save option is shown and delete is hidden. Clicking save swaps
        // its title to the unsave text, which marks kept.mp4 to stay.
        assertEquals(View.VISIBLE, saved.get().findViewById(R.id.fold_save_layout).getVisibility());
        assertEquals(View.GONE, saved.get().findViewById(R.id.fold_delete_layout).getVisibility());
        saved.get().findViewById(R.id.fold_save_layout).performClick();
        assertEquals(app.getString(R.string.videoplayer_unsave_action_title),
                ((TextView) saved.get().findViewById(R.id.videoplayer_fold_save_title)).getText().toString());
        saved.pause().stop().destroy();

        // Closing the unsaved copy leads to a deletion that runs only in started services, so they
        // are run and the server file is polled until it is gone.
        openOnline("/copied/dropped.mp4").pause().stop().destroy();
        runStartedServices();
        TestWait.until("cloud copy deleted", () -> !dropped.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void mobileNetworkAsksBeforePlaying() throws Exception {
        String bduss = TestAccounts.signIn("videomobile1");
        putOnServer(bduss, "/movies/clip.mp4", "clip");
        VideoPluginFixture.installPlugin(app);
        VideoPluginFixture.useNetwork(false);
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList("/movies/clip.mp4"));

        VideoPlayerActivity.startVideoPlayerActivity(app, paths, null, VideoPlayerActivity.CALLED_NORMAL);
        final VideoPlayerActivity goOn = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        runStartedServices();
        // With useNetwork(false) the screen asks before playing; the player exists but stays
        // paused until OK is pressed.
        TestWait.until("flow dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertFalse(goOn.mMediaPlayer.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        TestWait.until("playing", () -> goOn.mMediaPlayer != null && goOn.mMediaPlayer.isPlaying());

        VideoPlayerActivity.startVideoPlayerActivity(app, paths, null, VideoPlayerActivity.CALLED_NORMAL);
        final VideoPlayerActivity stop = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        runStartedServices();
        // ShadowDialog keeps every dialog shown. The second prompt is therefore detected by the
        // count reaching 2, because getLatestDialog would already be non-null from the first
        // launch.
        TestWait.until("second flow dialog", () -> ShadowDialog.getShownDialogs().size() == 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel finishes the screen without a media player ever being made.
        assertTrue(stop.isFinishing());
        assertEquals(null, stop.mMediaPlayer);
    }

    @Test
    public void missingVideoFailsAndAFinishedOnePlaysAgain() throws Exception {
        String bduss = TestAccounts.signIn("videoend1");
        putOnServer(bduss, "/movies/short.mp4", "short");
        VideoPluginFixture.useNetwork(true);

        // not on the server: no link, no stream
        final VideoPlayerActivity missing = openNormal("/movies/gone.mp4");
        // A file missing on the server also ends in the completed state, with an error toast and
        // the play icon.
        TestWait.until("error", () -> missing.isCompletion);
        assertEquals(app.getString(R.string.video_play_error), ShadowToast.getTextOfLatestToast());
        ImageButton play = (ImageButton) missing.findViewById(R.id.pause);
        assertEquals(R.drawable.btn_play_selector, shadowOf(play.getDrawable()).getCreatedFromResId());

        // played to its end (10 s), then played again from the start
        final VideoPlayerActivity video = openNormal("/movies/short.mp4");
        TestWait.until("playing", () -> video.mMediaPlayer != null && video.mMediaPlayer.isPlaying());
        // Advancing 11 s of main-looper time carries the 10-second video past its end; completion
        // releases the player and resets the bar to 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertTrue(video.isCompletion);
        assertEquals(null, video.mMediaPlayer);
        SeekBar seekBar = (SeekBar) video.findViewById(R.id.mediacontroller_progress);
        assertEquals(0, seekBar.getProgress());
        video.findViewById(R.id.pause).performClick();
        // Play after completion builds a new player that starts near the beginning, so the
        // position is below 2.
        TestWait.until("playing again", () -> video.mMediaPlayer != null && video.mMediaPlayer.isPlaying());
        assertTrue(video.mMediaPlayer.getCurrentPosition() < 2);
    }

    @Test
    public void aFinishedVideoPlaysInTheOtherQuality() throws Exception {
        String bduss = TestAccounts.signIn("videoquality1");
        putOnServer(bduss, "/movies/short.mp4", "short");
        VideoPluginFixture.useNetwork(true);

        final VideoPlayerActivity video = openNormal("/movies/short.mp4");
        TestWait.until("playing", () -> video.mMediaPlayer != null && video.mMediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertTrue(video.isCompletion);

        // as after the original quality played to its end (the stand-in serves no original link
        // to the player); the smooth quality is then chosen from the quality menu
        video.currentMode = 100;
        // Picking an entry from the quality menu after completion creates a new player, so the
        // wait needs a non-null, playing mMediaPlayer again.
        video.onQualityPopWindowItemClick(101);
        TestWait.until("playing again", () -> video.mMediaPlayer != null && video.mMediaPlayer.isPlaying());
    }

    @Test
    public void localCopyPlaysWithoutAskingTheServerAndWithoutThePlayerGoesToTheSystem() throws Exception {
        File local = new File(app.getExternalFilesDir(null), "clip.mp4");
        local.getParentFile().mkdirs();
        // An empty file is enough, since only its path is handed on below.
        new FileOutputStream(local).close();
        VideoPluginFixture.useNetwork(true);

        // no player: the system's viewer
        OpenFileHelper.getInstance().playVideoFile(local.getPath(), app);
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());

        VideoPluginFixture.installPlugin(app);
        while (shadowOf(app).getNextStartedService() != null) {
            // only the services asked for from here on count
        }
        OpenFileHelper.getInstance().playVideoFile(local.getPath(), app);
        final VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestWait.until("playing", () -> activity.mMediaPlayer != null && activity.mMediaPlayer.isPlaying());
        // For a local file the play path is the file path itself.
        assertEquals(local.getPath(), activity.videoPlayPath);
        // Every service started since the queue was drained is checked, and none may be
        // FileSystemService: a local file needs no request to the server.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(FileSystemService.class.getName().equals(service.getComponent().getClassName()));
        }
        // The quality button is disabled for a local file.
        assertFalse(activity.findViewById(R.id.quality_btn).isEnabled());
        assertEquals("clip", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
    }

    /**
     * Installs the plugin, launches with CALLED_NORMAL, builds the started activity and runs the
     * services it started. Callers wait for playback or an error themselves.
     */
    private VideoPlayerActivity openNormal(String path) throws Exception {
        VideoPluginFixture.installPlugin(app);
        VideoPlayerActivity.startVideoPlayerActivity(app, new ArrayList<String>(Arrays.asList(path)), null,
                VideoPlayerActivity.CALLED_NORMAL);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        runStartedServices();
        return activity;
    }

    /** The player as the copy of a shared video opens it: online, not in the user's cloud before. */
    private ActivityController<VideoPlayerActivity> openOnline(String path) {
        // The unbuilt activity serves only as the launch context, so the started intent lands in
        // that activity's queue rather than the application's. A second controller then builds the
        // real player from it, and the arguments false and 2 select the mode that shows the save
        // option.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class);
        VideoPlayerActivity.startVideoPlayerActivity(controller.get(), new ArrayList<String>(Arrays.asList(path)),
                null, false, 2);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        runStartedServices();
        final VideoPlayerActivity activity = controller.get();
        TestWait.until("playing", () -> activity.mMediaPlayer != null && activity.mMediaPlayer.isPlaying());
        return controller;
    }

    /** A finger put on the bar at the share of its width, lifted there. */
    static void dragTo(SeekBar bar, float share) {
        // Maps share onto the track inside the padding: with left and right padding 10, a width of
        // 220 and share 0.6, x = 10 + 0.6 * 200 = 130. y is the vertical middle.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP at one point share the down time t and are stamped 0, 50 and 100 ms
        // later, so the bar receives them as one gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the services the screen started, as the system would. */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // Only FileSystemService starts are run, with flags 0 and start id 1; any other
            // started service is taken off the queue and dropped.
            if (FileSystemService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(FileSystemService.class, service).create().startCommand(0, 1);
            }
        }
    }

    /** Puts a file straight into the user's disk on the server stand-in. */
    static File putOnServer(String bduss, String path, String content) throws Exception {
        // Server files live under "files" in the user's folder, so "/movies/clip.mp4" becomes
        // files/movies/clip.mp4 there. Missing parent folders are created and an existing file is
        // overwritten.
        File file = new File(TestServer.userDir(bduss), "files" + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
        return file;
    }
}
