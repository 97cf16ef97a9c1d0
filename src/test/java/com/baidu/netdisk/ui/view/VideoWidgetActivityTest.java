/*
 * Robolectric tests of the video player widget screen. The first test follows the install button
 * through a download from the test server. The second has a start-up check find a newer player,
 * which the widget then offers as an update and installs. The third builds the screen while
 * another thread holds the plugin manager's class lock. Each test builds the activity fresh, after
 * setUp has reset the open-file viewer state and set up the fixture's SD card.
 */
package com.baidu.netdisk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.baidu.cyberplayer.SDKupdate;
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

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VideoWidgetActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OpenFileHelper.getInstance().resetViewerState();
        // The SD card is reported present, with 1L << 30, that is 1073741824, as the fixture's
        // second argument.
        VideoPluginFixture.sdCard(true, 1L << 30);
    }

    @Test
    public void installButtonInstallsThePlayerFromItsUpdateServer() {
        TestAccounts.signIn("videowidget1");
        // setup() runs the activity through create, start and resume, so its views exist and show
        // their first state before the test reads them.
        VideoWidgetActivity activity = Robolectric.buildActivity(VideoWidgetActivity.class).setup().get();
        final Button button = (Button) activity.findViewById(R.id.video_widget_down_load_button);
        View progress = activity.findViewById(R.id.video_widget_down_load_progress);
        final View installed = activity.findViewById(R.id.video_widget_download_text);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app.getString(R.string.video_widget_down_load_install), button.getText().toString());

        // The click swaps the button for the progress view at once, so both checks can run before
        // any waiting.
        button.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // Both conditions are polled together, because the manager's installing flag can clear
        // before the screen has switched to the installed text.
        TestWait.until("installed", () -> !VideoPlayerPluginManager.getInstance().isInstalling()
                && installed.getVisibility() == View.VISIBLE);
        // The installed version must be exactly the one the server advertises, and with nothing
        // newer the "newest" text stays hidden.
        assertEquals(TestServer.get().playerVersion(), VideoPlayerPluginManager.getInstance().getInstalledVersion(app));
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(activity.findViewById(R.id.video_widget_newset_textview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startUpCheckFindsANewerPlayerWhichTheWidgetInstalls() throws Exception {
        VideoPluginFixture.installPlugin(app);
        final VideoPlayerPluginManager manager = VideoPlayerPluginManager.getInstance();
        // The server is made to advertise a longer version string, for example "2.0" becomes
        // "2.0.1".
        String newer = TestServer.get().playerVersion() + ".1";
        TestServer.get().setPlayerVersion(newer);
        // a new process: the player SDK has not yet asked for the server's version
        Field cached = SDKupdate.class.getDeclaredField("serverVersion");
        // The field is static, so set takes null as its target, and the second null clears the
        // cached value.
        cached.setAccessible(true);
        cached.set(null, null);
        VideoPluginFixture.useNetwork(false);

        // The check must report a new version before the activity is built, so the screen reads
        // that state when it is created.
        manager.checkPlugin(app, true);
        TestWait.until("newer version found", manager::hasNewVersion);
        VideoWidgetActivity activity = Robolectric.buildActivity(VideoWidgetActivity.class).setup().get();
        // Idling the main looper runs any posted UI updates before the button text is read.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = (Button) activity.findViewById(R.id.video_widget_down_load_button);
        assertEquals(app.getString(R.string.video_widget_down_load_update), button.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_widget_newset_textview).getVisibility());

        button.performClick();
        // The install is done only when the flag has cleared and the installed version equals the
        // newer string. After that, the manager must no longer report a new version.
        TestWait.until("updated", () -> !manager.isInstalling() && newer.equals(manager.getInstalledVersion(app)));
        assertFalse(manager.hasNewVersion());
    }

    @Test
    public void buttonStateIsShownWhileADownloadHoldsItsLock() throws Exception {
        // held tells the main thread that the lock is taken. shown tells the holding thread that
        // the activity has been built.
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch shown = new CountDownLatch(1);
        final AtomicBoolean shownInTime = new AtomicBoolean();
        Thread download = new Thread(() -> {
            // as PluginVideoDownloadRunnable holds it for a whole download
            synchronized (VideoPlayerPluginManager.class) {
                held.countDown();
                try {
                    // await returns false after 5 seconds. If building the activity blocked on
                    // this lock, the thread gives up, records false and releases the lock, so the
                    // test fails instead of hanging.
                    shownInTime.set(shown.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        download.start();
        // The activity is built only after the other thread owns the lock, so its creation really
        // runs while the lock is held.
        held.await();
        VideoWidgetActivity activity = Robolectric.buildActivity(VideoWidgetActivity.class).setup().get();
        shown.countDown();
        // join makes sure the thread has written shownInTime and released the lock before the
        // result is read.
        download.join();
        assertTrue("the button waited for the download's lock", shownInTime.get());
        Button button = (Button) activity.findViewById(R.id.video_widget_down_load_button);
        assertEquals(app.getString(R.string.video_widget_down_load_install), button.getText().toString());
    }
}
