/*
 * Walks the video plugin install screen, hosted in a bare FragmentActivity, through its failures
 * and a successful retry. Before each attempt, VideoPluginFixture sets the network and the SD
 * card's presence and free space, and the test waits for tv_info to show the matching reason.
 * After the last retry it checks that the plugin is installed, that the player was started with
 * the given paths, and that the host finishes.
 */
package com.baidu.netdisk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.VideoPluginFixture;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstallVideoPluginFragmentViewTest {

    @Before
    public void setUp() {
        // Resets OpenFileHelper's viewer state before each test so that nothing from an earlier
        // test carries into this one.
        OpenFileHelper.getInstance().resetViewerState();
    }

    @Test
    public void failuresShowTheirReasonAndRetryInstallsAndOpensThePlayer() {
        TestAccounts.signIn("videoplugin1");
        VideoPluginFixture.useNetwork(true);
        VideoPluginFixture.sdCard(false, 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList("/copied/clip.mp4"));
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, InstallVideoPluginFragmentView.newInstance(2, paths, false)).commit();
        // Idling the main looper runs the fragment commit, so the fragment's views can then be
        // found in the host.
        shadowOf(Looper.getMainLooper()).idle();
        final TextView info = (TextView) host.findViewById(R.id.tv_info);
        Button button = (Button) host.findViewById(R.id.btn_install);

        // on Wi-Fi the download starts at once; without an SD card it fails
        TestWait.until("no sd card", () -> host.getString(R.string.video_plugin_get_failed_no_sdcard_install)
                .equals(info.getText().toString()));
        // After a failure, the install button becomes a visible retry button.
        assertEquals(host.getString(R.string.retry), button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        // 1024 bytes of free space gives the no-space failure, while 1L << 30 (1 GiB) is enough
        // for the install to succeed.
        VideoPluginFixture.sdCard(true, 1024);
        button.performClick();
        TestWait.until("no space", () -> host.getString(R.string.video_plugin_get_failed_no_space_install)
                .equals(info.getText().toString()));

        // with room, the player comes from its update server (the stand-in) and opens the video
        VideoPluginFixture.sdCard(true, 1L << 30);
        button.performClick();
        // The loading box shows right after the click, before the install finishes.
        assertEquals(View.VISIBLE, host.findViewById(R.id.loading_box).getVisibility());
        // Waits for both the success text and the manager leaving its installing state, so
        // isPluginInstalled is asked only once the install has finished.
        TestWait.until("installed", () -> host.getString(R.string.install_success).equals(info.getText().toString())
                && !VideoPlayerPluginManager.getInstance().isInstalling());
        assertTrue(VideoPlayerPluginManager.getInstance().isPluginInstalled(host));
        // The player must be started with the same paths list given to newInstance and with
        // CALLED_ONLINE as its caller, and the host activity must finish.
        Intent player = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(paths, player.getStringArrayListExtra("com.baidu.netdisk.plugin.videoplayer.EXTRA_PATHS"));
        assertEquals(VideoPlayerActivity.CALLED_ONLINE, player.getIntExtra(VideoPlayerActivity.VIDEO_PLAYER_CALLED_FROM, -1));
        assertTrue(host.isFinishing());
    }
}
