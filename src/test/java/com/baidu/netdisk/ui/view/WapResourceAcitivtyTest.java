/*
 * Robolectric tests of the in-app web browser screen. A download offered on a page becomes an
 * offline task that the server fetches, and a tapped short share link is saved into the user's
 * resources folder. The back, forward and refresh buttons and the failure view are driven through
 * the shadow WebView's client callbacks, and a long press behaves differently on text and on an
 * image. The last two tests check that a secure address is loaded as given and that a launch
 * without extras closes the screen.
 */
package com.baidu.netdisk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.OfflineResourceUri;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.ResourceFixture;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WapResourceAcitivtyTest {

    /**
     * Builds the activity with the bundle from createBundle, with "Site" as the title argument and
     * the given address.
     */
    private WapResourceAcitivty open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapResourceAcitivty.class)
                .putExtras(WapResourceAcitivty.createBundle("Site", url));
        return Robolectric.buildActivity(WapResourceAcitivty.class, intent).setup().get();
    }

    @Test
    public void aDownloadSavedToTheNetdiskBecomesAnOfflineTaskFetchedByTheServer() throws Exception {
        final String bduss = TestAccounts.signIn("wapsave1");
        WapResourceAcitivty activity = open(TestServer.baseUrl() + "/site");
        String link = TestServer.baseUrl() + "/res/static/images/favicon.ico";
        // The shadow's download listener is called as the WebView would call it. The content
        // length 70 is what the fetched file's length is later checked against.
        shadowOf(activity.mWebView).getDownloadListener().onDownloadStart(link, "agent", "", "image/x-icon", 70);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // clickText returns true only if a view with that text was found in the dialog and
        // clicked. Picking the save entry closes the dialog.
        assertTrue(ResourceFixture.clickText(dialog.getWindow().getDecorView(), activity.getString(R.string.save_to_netdisk)));
        assertTrue(!dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wap_transfer_scale_image).getVisibility());

        // The save request goes out only when the started services run.
        ResourceFixture.runStartedServices();
        final File saved = new File(ResourceFixture.serverFiles(bduss), "我的资源/favicon.ico");
        // The server has fetched the file when it exists under the resources folder with the 70
        // bytes passed to the listener.
        TestWait.until("file fetched by the server", () -> saved.isFile() && saved.length() == 70);
        TestWait.until("offline task kept", () -> {
            ResourceFixture.runStartedServices();
            // The offline resources of the signed-in account are queried. The task is kept when
            // the first row's source_url is the download link, and the cursor is closed on every
            // poll.
            Cursor c = activity.getContentResolver().query(OfflineResourceUri.getUri(AccountUtils.getInstance().getBduss()),
                    null, null, null, null);
            try {
                return c.moveToFirst() && link.equals(c.getString(c.getColumnIndex("source_url")));
            } finally {
                c.close();
            }
        });

        // the title's right button opens the offline download list
        activity.findViewById(R.id.title_btn_right).performClick();
        // The click starts another activity instead of loading a page, so the next started intent
        // names the offline list screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineResourcesActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShareLinkTappedOnThePageIsSavedIntoMyResources() throws Exception {
        String owner = TestAccounts.signIn("wapowner1");
        ResourceFixture.putOnServer(owner, "/books/tale.txt", "once upon a time");
        String shortUrl = Wap2NetdiskActivityViewTest.share(owner, "/books/tale.txt")[2];
        final String bduss = TestAccounts.signIn("wapreader1");
        WapResourceAcitivty activity = open(TestServer.baseUrl() + "/site");
        // The web view gets a history entry for the site page before the link is followed from it.
        shadowOf(activity.mWebView).pushEntryToHistory(TestServer.baseUrl() + "/site");

        // the page links to the share by the service's short link, whose code the server looks up
        boolean handled = shadowOf(activity.mWebView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.mWebView, "http://pan.baidu.com/s/" + shortUrl);
        assertTrue(handled);
        assertTrue(ResourceFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.save_to_netdisk)));
        final File saved = new File(ResourceFixture.serverFiles(bduss), "我的资源/tale.txt");
        TestWait.until("share saved into my resources", () -> {
            ResourceFixture.runStartedServices();
            return saved.isFile();
        });
        // 16 is the length of "once upon a time", the content the owner shared.
        assertEquals(16, saved.length());
    }

    @Test
    public void pageButtonsFollowTheHistoryAFailedPageReloadsAndALongPressOnAnImageOffersToSaveIt() {
        TestAccounts.signIn("wapnav1");
        WapResourceAcitivty activity = open("127.0.0.1/first");
        WebView web = activity.mWebView;
        ShadowWebView page = shadowOf(web);
        assertEquals("http://127.0.0.1/first", page.getLastLoadedUrl());

        // a second page loaded from a link: back is possible, forward is not
        page.pushEntryToHistory("http://127.0.0.1/first");
        page.pushEntryToHistory("http://127.0.0.1/second");
        page.getWebViewClient().onPageStarted(web, "http://127.0.0.1/second", null);
        // Loading a resource between page start and finish keeps the failure view hidden here. The
        // third page below loads none and gets the failure view.
        page.getWebViewClient().onLoadResource(web, "http://127.0.0.1/second.css");
        page.getWebViewClient().onPageFinished(web, "http://127.0.0.1/second");
        assertTrue(activity.mWebViewButtonBack.isEnabled());
        assertTrue(!activity.mWebViewButtonForward.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.wap_load_error).getVisibility());
        activity.mWebViewButtonBack.performClick();
        activity.mWebViewButtonForward.performClick();
        activity.findViewById(R.id.webview_button_refresh).performClick();
        // Each button reached its WebView method once, counted by the shadow's invocation
        // counters.
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        assertEquals(1, page.getReloadInvocations());

        // a page whose resources never loaded shows the failure view, which reloads on a tap
        page.getWebViewClient().onPageStarted(web, "http://127.0.0.1/third", null);
        page.getWebViewClient().onPageFinished(web, "http://127.0.0.1/third");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wap_load_error).getVisibility());
        activity.findViewById(R.id.wap_load_error).performClick();
        // 2 because the refresh button above already counted one reload.
        assertEquals(2, page.getReloadInvocations());

        // a long press on text does nothing; on an image it offers to save the image
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, "text"));
        // The listener returns true for both kinds of hit. For edit text it shows no dialog, so
        // the latest dialog is either absent or not showing.
        assertTrue(page.getOnLongClickListener().onLongClick(web));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://127.0.0.1/img/cat%20photo.jpg"));
        assertTrue(page.getOnLongClickListener().onLongClick(web));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ResourceFixture.shows(dialog.getWindow().getDecorView(), activity.getString(R.string.get_resource)));

        // the title's back button leaves the page at once
        activity.findViewById(R.id.title_left_label_layout).performClick();
        // The title's back button finishes the screen even though the page has history to go back
        // to.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecureSiteAddressIsLoadedAsGiven() {
        TestAccounts.signIn("wapnav2");
        // An address that already has a scheme keeps https and gets no other prefix.
        WapResourceAcitivty activity = open("https://127.0.0.1/secure");
        assertEquals("https://127.0.0.1/secure", shadowOf(activity.mWebView).getLastLoadedUrl());
    }

    @Test
    public void startedWithoutExtrasTheScreenClosesWithoutACrash() {
        // Only create() is run, and the screen finishes during create because the intent has no
        // extras. destroy() then ends the lifecycle without a crash.
        ActivityController<WapResourceAcitivty> controller = Robolectric.buildActivity(WapResourceAcitivty.class,
                new Intent(RuntimeEnvironment.getApplication(), WapResourceAcitivty.class)).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
