package com.baidu.netdisk.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.DownloadProgressDialogActivity;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.VideoPluginFixture;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallVideoPlayerPluginActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OpenFileHelper.getInstance().resetViewerState();
    }

    @Test
    public void installAskedFromTheFileListReportsThatThePlayerServerCannotBeReached() {
        String bduss = TestAccounts.signIn("videoinstall1");
        VideoPluginFixture.sdCard(true, 1L << 30);
        final int[] error = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                error[0] = intent.getIntExtra("EXTRA_PLUGIN_VIDEO_ERROR", -1);
            }
        }, new IntentFilter(app.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED"));

        // what the file list opens for a video while the player is missing
        Uri video = CloudUris.getDirectoryUri("/movies/clip.mp4", bduss);
        InstallVideoPlayerPluginActivity.showVideoPlayerPluginInstallActivity(app, video);
        Intent intent = shadowOf(app).getNextStartedActivity();
        InstallVideoPlayerPluginActivity activity =
                Robolectric.buildActivity(InstallVideoPlayerPluginActivity.class, intent).setup().get();

        activity.findViewById(R.id.install_video_plugin_button).performClick();
        assertTrue(activity.isFinishing());
        // the player SDK's update server (Configuration.download_server) is not reachable here
        TestWait.until("download failure", () -> error[0] != 0);
        assertEquals(300, error[0]);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadProgressDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(video, dialog.getData());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1015));
        assertFalse(VideoPlayerPluginManager.getInstance().isInstalling());
        assertFalse(VideoPlayerPluginManager.getInstance().isPluginInstalled(app));
    }
}
