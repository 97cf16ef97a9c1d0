/*
 * Drives the picker activity under Robolectric against the local test server. Each test signs a
 * user in and writes files under that user's server root. It then opens the file tab so its list
 * fills the cache the picker reads, opens the picker, and clicks through its rows. The first test
 * picks a file in a subfolder and confirms. It checks that the reply left on the WeChat API stub
 * carries a share link and the file name, and that the server's state.json recorded the share. The
 * second enters an empty folder, makes the root's retained loader reload, and checks the empty
 * view stays.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.netdisk.expansion.wechat.WeChatShare;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.widget.FileListFragment;
import com.baidu.netdisk_ss.R;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The file picker WeChat opens: browse the cached folders, pick a file, hand its share link back. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskFilelistActivityTest {

    /**
     * The rule is shared by both tests; every wait below calls pump() inside its condition, so
     * pending work keeps moving between checks.
     */
    @Rule
    public final FileTabSupport support = new FileTabSupport();

    @Test
    public void pickFileAndReplyLinkToWeChat() throws Exception {
        String bduss = FileTabSupport.signIn("wxuser");
        // serverRoot maps the sign-in token to the folder the test server serves for that user;
        // files put there are what the listings show.
        File root = FileTabSupport.serverRoot(bduss);
        // With only docs/plan.txt written, the picker's root should list exactly one row, "docs",
        // and that folder exactly one row, "plan.txt".
        FileTabSupport.put(root, "docs/plan.txt", "plan");
        // the file tab fills the local cache the picker reads
        MyNetdiskActivity tab = Robolectric.buildActivity(MyNetdiskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNetdiskActivity.class)).setup().get();
        // The tab must load first: waiting until "docs" shows in its list means the cache the
        // picker reads has been filled.
        final ListView tabList = (ListView) tab.findViewById(R.id.listview);
        TestWait.until("tab list", () -> { support.pump(); return MyNetdiskActivityTest.names(tabList).contains("docs"); });

        // These two extras put the picker in the mode that answers WeChat with a share link for
        // the chosen file.
        Intent fromWx = new Intent(RuntimeEnvironment.getApplication(), NetdiskFilelistActivity.class)
                .putExtra(FileListFragment.INTENT_FROM_WX, true)
                .putExtra(FileListFragment.EXTRA_TYPE, FileListFragment.GET_SHARE_LINK);
        final NetdiskFilelistActivity a = Robolectric.buildActivity(NetdiskFilelistActivity.class, fromWx).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.file_list_view);
        // The check uses equals on a one-item list rather than contains, so any extra row keeps
        // the wait going.
        TestWait.until("root", () -> { support.pump(); return MyNetdiskActivityTest.names(list).equals(java.util.Arrays.asList("docs")); });
        // Row 0 is "docs"; clicking it descends into that folder, which the next wait confirms by
        // the list holding only "plan.txt".
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        TestWait.until("docs", () -> { support.pump(); return MyNetdiskActivityTest.names(list).equals(java.util.Arrays.asList("plan.txt")); });
        // This click selects plan.txt, the only row, so OK below acts on it.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        a.findViewById(R.id.ok).performClick();
        // The cast relies on the factory handing back a client stub that records the last response
        // rather than sending it anywhere.
        final WXAPIFactory.UninstalledClientApi wx = (WXAPIFactory.UninstalledClientApi) WeChatShare.getInstance().getApi();
        // Creating the link goes through the server, so the response appears only after some
        // pumping.
        TestWait.until("reply to WeChat", () -> { support.pump(); return wx.getLastResp() != null; });
        GetMessageFromWX.Resp resp = (GetMessageFromWX.Resp) wx.getLastResp();
        String link = ((WXWebpageObject) resp.message.mediaObject).webpageUrl;
        // The link must sit under the test server's share path, baseUrl + "/s/…"; the link itself
        // is the assertion message on failure.
        assertTrue(link, link.startsWith(TestServer.baseUrl() + "/s/"));
        assertTrue(resp.message.description.startsWith("plan.txt"));
        assertTrue(a.isFinishing());
        // state.json lies beside the user's root folder, one level up, and holds what the server
        // recorded.
        String state = new String(java.nio.file.Files.readAllBytes(new File(root.getParentFile(), "state.json").toPath()), "UTF-8");
        // The share is looked up under key "1", so it must be the first share in that state file.
        org.json.JSONObject share = new org.json.JSONObject(state).getJSONObject("shares").getJSONObject("1");
        // Paths are stored server-absolute with a leading slash, e.g. "/docs/plan.txt".
        assertEquals("/docs/plan.txt", share.getJSONArray("paths").getString(0));
    }

    @Test
    public void emptyFolderStaysEmptyWhenItsParentReloads() throws Exception {
        final String bduss = FileTabSupport.signIn("wxempty");
        File root = FileTabSupport.serverRoot(bduss);
        new File(root, "empty").mkdirs();
        FileTabSupport.put(root, "b.txt", "b");
        MyNetdiskActivity tab = Robolectric.buildActivity(MyNetdiskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNetdiskActivity.class)).setup().get();
        final ListView tabList = (ListView) tab.findViewById(R.id.listview);
        TestWait.until("tab list", () -> { support.pump(); return MyNetdiskActivityTest.names(tabList).contains("empty"); });

        // A plain intent with no WeChat extras opens the picker in its ordinary browsing mode.
        final NetdiskFilelistActivity a = Robolectric.buildActivity(NetdiskFilelistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetdiskFilelistActivity.class)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.file_list_view);
        final android.view.View emptyView = a.findViewById(R.id.empty_view);
        TestWait.until("root", () -> { support.pump(); return MyNetdiskActivityTest.names(list).equals(java.util.Arrays.asList("empty", "b.txt")); });
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // Entering the empty folder is detected by the empty view becoming visible, since an empty
        // row list would also match before the load finishes.
        TestWait.until("empty folder", () -> { support.pump(); return emptyView.getVisibility() == android.view.View.VISIBLE; });

        // the root's loader, kept for going back, reloads on a change of the root
        final android.support.v4.content.Loader<?> rootLoader = a.getSupportFragmentManager()
                .findFragmentById(R.id.list_layout).getLoaderManager().getLoader("/".hashCode());
        // The loader's current cursor is read by reflection from its mCursor field; a different
        // object later means a reload was delivered.
        final Object before = org.robolectric.util.ReflectionHelpers.getField(rootLoader, "mCursor");
        // A change notified on this user's root directory URI is what makes the retained root
        // loader reload.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(
                com.baidu.netdisk.provider.CloudUris.buildDirUri("/", bduss), null);
        // The cursors are compared by identity, since the reloaded data is the same.
        TestWait.until("root reloaded", () -> { support.pump();
            return org.robolectric.util.ReflectionHelpers.getField(rootLoader, "mCursor") != before; });
        // One more pump lets the list fragment react to the new cursor before the checks.
        support.pump();
        // The reloaded parent must not replace the shown empty folder's listing with the root's
        // rows.
        assertEquals(android.view.View.VISIBLE, emptyView.getVisibility());
        assertTrue(MyNetdiskActivityTest.names(list).isEmpty());
    }
}
