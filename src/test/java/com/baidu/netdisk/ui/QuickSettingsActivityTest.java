/*
 * Tests the three quick settings items, with album test support set up and torn down around each
 * test. The album test makes MainActivity request the screen as on a first sign-in and confirms
 * it. It then hands the result back and checks that both auto-backup settings are on and the photo
 * reaches the server. The video test counts failed player download broadcasts: the item left off
 * starts no download, left on it starts one. The search test checks the item starts nothing until
 * the package manager resolves the search box's settings action.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.baidu.netdisk.backup.albumbackup.AlbumTestSupport;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.widget.quicksettings.SearchQuickSettingsItemView;
import com.baidu.netdisk.ui.widget.quicksettings.VideoQuickSettingsItemView;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/** The quick settings screen's items: album backup, video player and search box switches. */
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

    /**
     * The file tab shows the screen at the first sign-in; its album item starts checked, and leaving
     * with it checked hands the tab a result that turns backup on and backs the album up.
     */
    @Test
    public void albumItemTurnsBackupOn() throws Exception {
        TestAccounts.signIn("albquick");
        AlbumTestSupport.addPhoto("quick_a.jpg", "quick photo");
        // Removing this key makes MainActivity treat the sign-in as the first one on the phone;
        // commit stores it before the activity reads it.
        ConfigStore2.remove("is_personal_first_login"); // the first sign-in on this phone
        ConfigStore2.commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the screen for a result; the same intent is reused so the result
        // below matches this request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QuickSettingsActivity.class.getName(), request.getComponent().getClassName());
        QuickSettingsActivity activity = Robolectric.buildActivity(QuickSettingsActivity.class, request).setup().get();

        // Done is pressed with the album item left at its checked default.
        activity.findViewById(R.id.setDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ConfigStore2.getBoolean("album_user_guide_checked", false));

        // the result goes back through MainActivity to the file tab that asked for it
        shadowOf(main).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The result handed back through MainActivity turns on both photo and video backup.
        assertTrue(ConfigStore2.getBoolean("photo_auto_backup", false));
        assertTrue(ConfigStore2.getBoolean("video_auto_backup", false));
        // Services started by the result do not run by themselves under Robolectric; running them
        // starts the upload, then the wait allows up to 30 s.
        AlbumTestSupport.runStartedServices();
        TestWait.until("photo on the server", () -> AlbumTestSupport.serverFile("quick_a.jpg") != null, 30000);
        assertEquals("quick photo",
                new String(Files.readAllBytes(AlbumTestSupport.serverFile("quick_a.jpg").toPath()), "UTF-8"));
    }

    /** The video item is a switch: left on, the player plug-in download starts; turned off, it doesn't. */
    @Test
    public void videoItemStartsThePlayerDownloadOnlyWhenOn() throws Exception {
        TestAccounts.signIn("quickvideo");
        OpenFileHelper.getInstance().resetViewerState();
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver count broadcasts while the wait below
        // reads the count.
        final int[] failures = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failures[0]++;
            }
        }, new IntentFilter(app.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED"));

        QuickSettingsActivity off = Robolectric.buildActivity(QuickSettingsActivity.class).setup().get();
        // This click unchecks the video item before Done is pressed.
        item(off, VideoQuickSettingsItemView.class).findViewById(R.id.checkBox).performClick();
        off.findViewById(R.id.setDone).performClick();
        // The default true in this read shows the key really holds false after Done.
        assertFalse(ConfigStore2.getBoolean("video_user_guide_checked", true));
        // Processing the result consumes the key: it is removed, and with the item off no plug-in
        // install is under way.
        QuickSettingsActivity.processUserGuideResult(off);
        assertFalse(ConfigStore2.hasKey("video_user_guide_checked"));
        assertFalse(VideoPlayerPluginManager.getInstance().isInstalling());

        QuickSettingsActivity on = Robolectric.buildActivity(QuickSettingsActivity.class).setup().get();
        // A new screen shows the video item checked again, since the item starts checked.
        assertTrue(((Checkable) item(on, VideoQuickSettingsItemView.class)).isChecked());
        on.findViewById(R.id.setDone).performClick();
        QuickSettingsActivity.processUserGuideResult(on);
        // the player SDK's download server can't be reached here: the download started and failed
        TestWait.until("player download tried", () -> failures[0] == 1);
        // The key is consumed in the "on" case as well.
        assertFalse(ConfigStore2.hasKey("video_user_guide_checked"));
    }

    /** The search item opens the search box's settings when the search box app is there, else does nothing. */
    @Test
    public void searchItemOpensTheSearchBoxSettings() {
        TestAccounts.signIn("quicksearch");
        QuickSettingsActivity activity = Robolectric.buildActivity(QuickSettingsActivity.class).setup().get();
        View search = item(activity, SearchQuickSettingsItemView.class);
        // Draining the activities started while the screen was set up leaves only what the search
        // click starts for the checks below.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // only what the search item starts counts
        }
        search.performClick();
        // With nothing resolving the settings action, the click starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent settings = new Intent("com.baidu.searchbox.action.SEARCHABLE_ITEMS");
        ResolveInfo searchBox = new ResolveInfo();
        searchBox.activityInfo = new ActivityInfo();
        searchBox.activityInfo.packageName = "com.baidu.searchbox";
        searchBox.activityInfo.name = "com.baidu.searchbox.SearchableItemsActivity";
        // Registering a resolve entry for the action makes the package manager report the search
        // box app as present.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(settings, searchBox);
        search.performClick();
        assertEquals("com.baidu.searchbox.action.SEARCHABLE_ITEMS", shadowOf(activity).getNextStartedActivity().getAction());
        // Starting the search box's settings leaves this screen open.
        assertFalse(activity.isFinishing());
    }

    private static View item(QuickSettingsActivity activity, Class<?> type) {
        // Only direct children of quickSettingsLayout are scanned and the first view of the given
        // type wins; if none is shown, an AssertionError names the type.
        ViewGroup box = (ViewGroup) activity.findViewById(R.id.quickSettingsLayout);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (type.isInstance(box.getChildAt(i))) {
                return box.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
