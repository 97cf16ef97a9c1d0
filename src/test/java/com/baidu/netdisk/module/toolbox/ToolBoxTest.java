package com.baidu.netdisk.module.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.widget.IconFolderView;
import com.baidu.netdisk.ui.widget.PluginsItemView;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** The tools tab and its strengthen app lists. */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {

    /** The plugins show their state; a type tile opens its list: installed and recommended apps from the server, then the tile shows the installed ones. */
    @Test
    public void typeTileListsInstalledAndRecommendedApps() throws Exception {
        TestAccounts.signIn("tbx_list");
        ToolBoxFixture.serve(ToolBoxFixture.app(101, "PhotoFix", "com.example.photofix", 1, 0),
                ToolBoxFixture.app(102, "PicMagic", "com.example.picmagic", 1, 1),
                ToolBoxFixture.app(201, "DocView", "com.example.docview", 2, 0));
        ToolBoxFixture.install("com.example.photofix");
        ToolBoxFixture.install("com.example.docview");
        ConfigStore2.putBoolean("photo_auto_backup", true);
        ActivityController<ToolBox> box = Robolectric.buildActivity(ToolBox.class).setup();
        ConfigStore2.putBoolean("photo_auto_backup", false);
        assertTrue(((PluginsItemView) box.get().findViewById(R.id.plugins_album_back)).isActive());
        assertFalse(((PluginsItemView) box.get().findViewById(R.id.plugins_video)).isActive());

        box.get().findViewById(R.id.strengthen_type_image).performClick();
        Intent listIntent = shadowOf(box.get()).getNextStartedActivity();
        assertEquals(StrengthenAppList.class.getName(), listIntent.getComponent().getClassName());
        final StrengthenAppList list = Robolectric.buildActivity(StrengthenAppList.class, listIntent).setup().get();
        assertEquals(1, ToolBoxFixture.runFileSystemService());
        final ListView installed = (ListView) list.findViewById(R.id.strengthen_list_installed);
        final ListView recommended = (ListView) list.findViewById(R.id.strengthen_list_not_installed);
        TestWait.until("both lists", () -> installed.getCount() == 1 && recommended.getCount() == 1);
        assertEquals("PhotoFix", text(installed.getAdapter().getView(0, null, installed), R.id.item_strengthen_list_name));
        assertEquals("PicMagic", text(recommended.getAdapter().getView(0, null, recommended), R.id.item_strengthen_list_name));

        final IconFolderView image = (IconFolderView) box.get().findViewById(R.id.strengthen_type_image)
                .findViewById(R.id.strengthen_icons);
        final IconFolderView doc = (IconFolderView) box.get().findViewById(R.id.strengthen_type_doc)
                .findViewById(R.id.strengthen_icons);
        // The box's loader reloads at most every 500 ms: let the main looper's clock pass that.
        TestWait.until("installed icons on the tiles", () -> ToolBoxFixture.passThrottle()
                && image.getIconSize() == 1 && doc.getIconSize() == 1);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    /** A recommended app's row opens its details from the server; its button opens the download in a browser. */
    @Test
    public void recommendedAppDetailsAndDownload() throws Exception {
        TestAccounts.signIn("tbx_detail");
        ToolBoxFixture.serve(ToolBoxFixture.app(301, "ScanIt", "com.example.scanit", 1, 1));
        ToolBoxFixture.install("com.android.chrome");
        final ListView recommended = (ListView) openList(1).findViewById(R.id.strengthen_list_not_installed);
        TestWait.until("recommended app", () -> ToolBoxFixture.passThrottle() && recommended.getCount() == 1);
        // The details page shows what appdetail answers: change the app on the server first.
        ToolBoxFixture.serve(ToolBoxFixture.app(301, "ScanIt Pro", "com.example.scanit", 1, 1));

        View row = recommended.getAdapter().getView(0, null, recommended);
        recommended.performItemClick(row, 0, recommended.getItemIdAtPosition(0));
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(301, detailIntent.getIntExtra(StrengthenAppDetails.EXTRA_STRENGTHEN_APP_ID, -1));
        final StrengthenAppDetails details = Robolectric.buildActivity(StrengthenAppDetails.class, detailIntent)
                .setup().get();
        assertEquals(1, ToolBoxFixture.runFileSystemService());
        final String bduss = AccountUtils.getInstance().getBduss();
        TestWait.until("details", () -> ToolBoxFixture.notifyAppRows(bduss)
                && "ScanIt Pro".equals(text(details.getWindow().getDecorView(), R.id.strengthen_app_details_title)));
        assertEquals("ScanIt Pro content", text(details.getWindow().getDecorView(), R.id.strengthen_app_details_content));
        assertEquals(details.getString(R.string.strengthen_info_app_size, 1.5f),
                text(details.getWindow().getDecorView(), R.id.strengthen_app_details_size));
        assertEquals(View.GONE, details.findViewById(R.id.strengthen_app_details_installed).getVisibility());
        assertEquals(details.getString(R.string.imagepager_bt_download),
                text(details.getWindow().getDecorView(), R.id.strengthen_app_details_op));

        details.findViewById(R.id.strengthen_app_details_op).performClick();
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/apps/com.example.scanit.apk", browser.getDataString());
        assertEquals("com.android.chrome", browser.getComponent().getPackageName());
    }

    /** An installed app's button asks to remove it and opens the uninstall; once removed, it moves to the recommended list. */
    @Test
    public void installedAppUninstall() throws Exception {
        TestAccounts.signIn("tbx_remove");
        ToolBoxFixture.serve(ToolBoxFixture.app(401, "TuneUp", "com.example.tuneup", 3, 0));
        ToolBoxFixture.install("com.example.tuneup");
        StrengthenAppList list = openList(3);
        final ListView installed = (ListView) list.findViewById(R.id.strengthen_list_installed);
        final ListView recommended = (ListView) list.findViewById(R.id.strengthen_list_not_installed);
        TestWait.until("installed app", () -> installed.getCount() == 1);

        installed.getAdapter().getView(0, null, installed).findViewById(R.id.item_strengthen_list_op_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.tuneup", uninstall.getDataString());

        // The system removes the package and tells the manifest's receiver. Robolectric registers
        // that receiver without its <data android:scheme="package">, so it can't match the
        // broadcast: it is handed over here as Android would.
        shadowOf(list.getPackageManager()).deletePackage("com.example.tuneup");
        new AppInfoBroadcatReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.tuneup")));
        // the list's count can follow its cursor's requery before the loader delivers (and hides it)
        TestWait.until("app moved to recommended", () -> ToolBoxFixture.passThrottle()
                && installed.getCount() == 0 && recommended.getCount() == 1 && installed.getVisibility() == View.GONE);
        assertEquals(View.GONE, installed.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.strengthen_list_installed_title).getVisibility());
    }

    /** "More apps" opens the server's recommendation page in the app's web view; offline it only says so. */
    @Test
    public void moreAppsOpensTheRecommendationPage() throws Exception {
        TestAccounts.signIn("tbx_more");
        ToolBoxFixture.serve(ToolBoxFixture.app(501, "MoreTool", "com.example.moretool", 2, 1));
        ToolBox box = Robolectric.buildActivity(ToolBox.class).setup().get();
        assertEquals(box.getString(R.string.toolbox_title, AccountUtils.getInstance().getDisplayName()),
                text(box.getWindow().getDecorView(), R.id.top_center_title));

        box.findViewById(R.id.toolbox_more_app).performClick();
        Intent intent = shadowOf(box).getNextStartedActivity();
        MoreApp more = Robolectric.buildActivity(MoreApp.class, intent).setup().get();
        String url = shadowOf((WebView) more.findViewById(R.id.more_app_wap)).getLastLoadedUrl();
        assertEquals(TestServer.baseUrl() + "/wap/client/recommend", url);
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains(">MoreTool</a>"));

        shadowOf((ConnectivityManager) box.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        box.findViewById(R.id.toolbox_more_app).performClick();
        assertNull(shadowOf(box).getNextStartedActivity());
        assertEquals(box.getString(R.string.network_exception_message), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the list of a type as its tile does, and runs the list request the list sends. */
    private static StrengthenAppList openList(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrengthenAppList.class)
                .putExtra(StrengthenAppList.EXTRA_STRENGTHEN_APP_TYPE, type);
        StrengthenAppList list = Robolectric.buildActivity(StrengthenAppList.class, intent).setup().get();
        assertEquals(1, ToolBoxFixture.runFileSystemService());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
