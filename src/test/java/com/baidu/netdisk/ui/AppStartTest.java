/*
 * Starts the app the way a launcher does, resolving its launcher activity through the package
 * manager, then checks where a signed-out and a signed-in start lead. The signed-in test runs the
 * background service, fakes a new process, follows the launcher activity's startActivity to
 * MainActivity and visits each tab, checking after each that two back presses leave. Screens are
 * read by walking the visible views and collecting their texts, which print writes to standard
 * output. Each started activity is built by hand from the intent its starter's shadow recorded.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.module.toolbox.ToolBox;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;
import com.baidu.pcs.PcsAccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Starts the app from its launcher, as a phone does, and prints what each screen shows
 * (README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Its pump is called in each poll of the wait for the file list.
     */
    @Rule
    public final FileTabSupport services = new FileTabSupport();

    private static Activity launch() throws Exception {
        // Only the app's own package is searched, so the launcher activity named in its manifest
        // is started, not a fixed class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.baidu.netdisk_ss");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull(info);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    @Test
    public void signedOutGoesToSignIn() throws Exception {
        SignInSteps.launchSignedOut();
    }

    @Test
    public void signedInReachesEachTabAndBackTwiceLeaves() throws Exception {
        // System properties let a run sign in as another user; the defaults are used otherwise.
        SignInSteps.signIn(System.getProperty("netdisk.user", "starter"),
                System.getProperty("netdisk.password", "starter-pass"));
        File root = FileTabSupport.serverRoot(AccountUtils.getInstance().getBduss());
        // Two files are seeded only when the user's root is empty, so an account that already
        // holds files is left as it is.
        if (root.list().length == 0) {
            FileTabSupport.put(root, "Welcome.txt", "Files kept by the server stand-in show here.");
            FileTabSupport.put(root, "Photos/beach.jpg", "not really a picture");
        }

        // the app asked at start for its background service; run it as the system would
        Intent started;
        Intent netdisk = null;
        // Empties the queue of started services and keeps the last intent for NetdiskService.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (NetdiskService.class.getName().equals(started.getComponent().getClassName())) {
                netdisk = started;
            }
        }
        assertNotNull(netdisk);
        ServiceController<NetdiskService> service = Robolectric.buildService(NetdiskService.class, netdisk)
                .create().startCommand(0, 1);

        // the next start of the app, in a new process, goes straight to the main screen
        newProcess();
        Activity navigate = launch();
        // The launcher activity goes on to MainActivity, and this intent is reused to build each
        // later MainActivity.
        Intent next = shadowOf(navigate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentActivity() instanceof MyNetdiskActivity);
        final MainActivity shown = main;
        // Each poll pumps the rule's services and then looks for the file name in the screen's
        // text.
        TestWait.until("the server's files on the file list", () -> {
            services.pump();
            return text(shown).contains("Welcome.txt");
        });
        print("file list", main);
        backTwiceLeaves(main);

        // the app started again, on each other tab
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.rb_transferlist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentActivity() instanceof TransferListActivity);
        print("transfer list", main);
        backTwiceLeaves(main);

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.rb_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentActivity() instanceof ToolBox);
        print("tools", main);
        // each plugin item opens its screen, which shows the plugin's state
        Activity tools = main.getCurrentActivity();
        tools.findViewById(R.id.plugins_album_back).performClick();
        Activity album = opened(main);
        print("album backup", album);
        assertTrue(album instanceof AlbumBackUpActivity);
        assertEquals(album.getString(R.string.album_backup_prompt_automatic),
                ((TextView) album.findViewById(R.id.album_backup_promp_explain)).getText().toString());
        tools.findViewById(R.id.plugins_video).performClick();
        Activity video = opened(main);
        print("video plug-in", video);
        assertTrue(video instanceof com.baidu.netdisk.ui.view.VideoWidgetActivity);
        assertEquals(video.getString(R.string.video_widget_down_load_install),
                ((TextView) video.findViewById(R.id.video_widget_down_load_button)).getText().toString());
        backTwiceLeaves(main);
        // The service built earlier is destroyed once the last screen has been checked.
        service.destroy();
    }

    /** The back key asks once, and a second press within two seconds leaves. */
    private static void backTwiceLeaves(MainActivity main) {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Clears earlier toasts so that the latest one is the toast of this first press.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals(main.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // The same key event sent again moves the task to the back.
        main.dispatchKeyEvent(back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /** A new process of the app: its singletons are gone, its storage stays, and it starts again. */
    private static void newProcess() throws Exception {
        // Sets the static field named instance of both classes to null, so that nothing of the old
        // process's accounts is held.
        for (Class<?> c : new Class<?>[] {AccountUtils.class, PcsAccountManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the old process started, its main screen included, is gone with it
        }
        // Runs the application's onCreate again on the same object, with its storage untouched.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Starts the screen that the last startActivity named, as the system would. */
    private static Activity opened(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup brings the activity to resumed and visible; the idle then runs what it posted to
        // the main looper.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Each dump starts with a line naming the title and the activity's class name relative to the
     * package.
     */
    static void print(String title, Activity a) {
        System.out.println("---- " + title + " (" + a.getLocalClassName() + ")\n" + text(a));
    }

    private static String text(Activity a) {
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), sb, 0);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, int depth) {
        // A view that is not visible is skipped with all its children, since the walk stops before
        // reaching them.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count; empty texts add no line, and each text is
        // indented two spaces per level below the decor view.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, depth + 1);
            }
        }
    }
}
