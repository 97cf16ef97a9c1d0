/*
 * Checks the history of resources saved from web pages. A download started from a page in
 * WapResourceAcitivty and saved with the dialog's save button appears as one row in
 * HistoryResourceActivity, which is reached from OfflineResourcesActivity's title button. The
 * clear button and its confirm dialog then empty the history. The page load and the download are
 * driven by hand through Robolectric's WebView shadow, and ResourceFixture supplies clicking by
 * text, running started services and reading the list's rows. Rows are polled for because the
 * history fills and empties asynchronously.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.view.OfflineResourcesActivity;
import com.baidu.netdisk.ui.view.WapResourceAcitivty;
import com.baidu.netdisk_ss.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryResourceActivityTest {

    @Test
    public void aFileSavedFromAPageIsInTheHistoryUntilItIsCleared() throws Exception {
        TestAccounts.signIn("history1");
        String page = TestServer.baseUrl() + "/page";
        Intent wap = new Intent(RuntimeEnvironment.getApplication(), WapResourceAcitivty.class)
                .putExtras(WapResourceAcitivty.createBundle("Site", page));
        WapResourceAcitivty site = Robolectric.buildActivity(WapResourceAcitivty.class, wap).setup().get();
        WebView web = (WebView) site.findViewById(R.id.webView);
        // The pushed URL becomes the page the download came from, which the history row later
        // shows as its description.
        shadowOf(web).pushEntryToHistory(page); // the page has loaded
        // The download listener is called by hand with a file the test server serves; the
        // arguments are URL, user agent, content disposition, MIME type and length.
        shadowOf(web).getDownloadListener().onDownloadStart(
                TestServer.baseUrl() + "/res/static/images/favicon.ico", "agent", "", "image/x-icon", 70);
        // The save prompt is the latest dialog, and its save button is found by its text.
        assertTrue(ResourceFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                site.getString(R.string.save_to_netdisk)));
        // Runs the services the save asked for so the history entry gets written.
        ResourceFixture.runStartedServices();

        // the history is reached from the offline download list's title button
        OfflineResourcesActivity offline = Robolectric.buildActivity(OfflineResourcesActivity.class).setup().get();
        offline.findViewById(R.id.title_btn_right).performClick();
        Intent next = shadowOf(offline).getNextStartedActivity();
        assertEquals(HistoryResourceActivity.class.getName(), next.getComponent().getClassName());
        final HistoryResourceActivity history = Robolectric.buildActivity(HistoryResourceActivity.class, next).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.resource_list);
        TestWait.until("history row", () -> ResourceFixture.rows(list) != null && ResourceFixture.rows(list).getCount() == 1);
        View row = ResourceFixture.rows(list).getView(0, null, list);
        assertEquals(page, ((TextView) row.findViewById(R.id.desc)).getText().toString());
        // A row saved this way shows the save_to_netdisk label as its status.
        assertEquals(history.getString(R.string.save_to_netdisk), ((TextView) row.findViewById(R.id.status)).getText().toString());
        // The bottom box holding the clear button is visible while there are rows.
        assertEquals(View.VISIBLE, history.findViewById(R.id.bottom_box).getVisibility());

        history.findViewById(R.id.clear_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(ResourceFixture.clickText(confirm.getWindow().getDecorView(), history.getString(R.string.clear)));
        // The looper clock is advanced inside each poll so the throttled reload becomes due.
        TestWait.until("history cleared", () -> {
            // the history loader reloads at most every 500 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ResourceFixture.rows(list).getCount() == 0;
        });
        // Once the list is empty, the bottom box is gone and the empty-history view is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, history.findViewById(R.id.bottom_box).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view_history).getVisibility());
    }
}
