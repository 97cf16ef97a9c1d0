package com.baidu.netdisk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.baidu.netdisk.testsupport.TestAccounts;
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

@RunWith(RobolectricTestRunner.class)
public class VideoWidgetActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OpenFileHelper.getInstance().resetViewerState();
        VideoPluginFixture.sdCard(true, 1L << 30);
    }

    @Test
    public void installButtonDownloadsThePlayerAndComesBackWhenTheDownloadFails() {
        TestAccounts.signIn("videowidget1");
        VideoWidgetActivity activity = Robolectric.buildActivity(VideoWidgetActivity.class).setup().get();
        final Button button = (Button) activity.findViewById(R.id.video_widget_down_load_button);
        View progress = activity.findViewById(R.id.video_widget_down_load_progress);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app.getString(R.string.video_widget_down_load_install), button.getText().toString());

        button.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // the player SDK's update server is not reachable here: the download fails
        TestWait.until("download end", () -> !VideoPlayerPluginManager.getInstance().isInstalling()
                && button.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(button.isClickable());
        assertEquals(app.getString(R.string.video_widget_down_load_install), button.getText().toString());
    }

    @Test
    public void installedPlayerShowsItIsInstalledInsteadOfTheButton() throws Exception {
        VideoPluginFixture.installPlugin(app);
        VideoWidgetActivity activity = Robolectric.buildActivity(VideoWidgetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.video_widget_down_load_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_widget_download_text).getVisibility());
        assertFalse(activity.findViewById(R.id.video_widget_newset_textview).getVisibility() == View.VISIBLE);
    }
}
