/*
 * Runs OfflineResourcesActivity against cloud_dl tasks added on the test server for three sources:
 * a file the server has, a local source that stalls halfway, and a missing file. The test waits
 * until all three rows are listed, then pulls the list down to refresh progress. It cancels the
 * running task and deletes the failed one through their delete buttons and a yes confirmation,
 * checking the server's task status each time. Finally it clicks the finished row and expects
 * OpenFileDialog to start. Every wait polls settle(), which runs started services and advances the
 * main looper.
 */
package com.baidu.netdisk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.ResourceFixture;
import com.baidu.netdisk.ui.presenter.RestTaskProgressQueryPolling;
import com.baidu.netdisk_ss.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfflineResourcesActivityTest {

    /** A source on this machine that sends half of its 1000 bytes, then waits. */
    private HttpServer source;
    /**
     * Holds the slow source's handler after its first half. tearDown counts it down so the handler
     * closes the exchange instead of waiting out its 30 s.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Clears the progress polling singleton so that no instance left from an earlier test is
        // reused.
        RestTaskProgressQueryPolling.clearInstance();
        // Port 0 lets the system pick a free loopback port; the test reads it back from getAddress
        // when it builds the slow link.
        source = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        source.createContext("/slow.bin", exchange -> {
            // Declaring 1000 bytes and sending 500 leaves the download at half, so its progress
            // can be checked while the task is still running.
            exchange.sendResponseHeaders(200, 1000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[500]);
            out.flush();
            try {
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        source.start();
    }

    @After
    public void tearDown() {
        release.countDown();
        source.stop(0);
    }

    /**
     * Adds an offline download to /dl for the URL-encoded link through cloud_dl's add_task, and
     * returns the task_id from the JSON reply for later query_task calls.
     */
    private static String add(String bduss, String link) throws Exception {
        return new JSONObject(ResourceFixture.call(bduss, "/rest/2.0/services/cloud_dl?method=add_task&save_path=/dl&source_url="
                + URLEncoder.encode(link, "UTF-8"))).getString("task_id");
    }

    /** The row showing this task name, or null. */
    private static View row(ListView list, String name) {
        // rows can be null before the list has an adapter; the loop then finds nothing and null is
        // returned. Each row view is built fresh from the adapter and matched by its title text.
        ListAdapter rows = ResourceFixture.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(View list) {
        // All events share one down time. The finger goes down at y 5, holds, moves to 400, 800
        // and 1200 in 20 ms steps and lifts at 200 ms, a drag of 1195 pixels from the top.
        long t = SystemClock.uptimeMillis();
        int[] ys = {5, 5, 400, 800, 1200};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
    }

    private static void settle() {
        // Runs any services the app started, then lets 500 ms of main-looper time pass so that
        // their results reach the list.
        ResourceFixture.runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void tasksAreListedWithProgressCancelledDeletedAndAFinishedOneOpens() throws Exception {
        String bduss = TestAccounts.signIn("offline1");
        add(bduss, TestServer.baseUrl() + "/res/static/images/favicon.ico");
        final String slowId = add(bduss, "http://127.0.0.1:" + source.getAddress().getPort() + "/slow.bin");
        final String missingId = add(bduss, TestServer.baseUrl() + "/missing.bin");
        final OfflineResourcesActivity activity = Robolectric.buildActivity(OfflineResourcesActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.resource_list);

        // The list fills after the activity loads, so each poll settles first and then looks for
        // all three rows by name.
        TestWait.until("both tasks listed", () -> {
            settle();
            return row(list, "favicon.ico") != null && row(list, "slow.bin") != null && row(list, "missing.bin") != null;
        });
        // pulling the list down asks the server for the progress of the running tasks
        pullDown(list);
        TestWait.until("both tasks shown with their state", () -> {
            settle();
            View done = row(list, "favicon.ico");
            View slow = row(list, "slow.bin");
            // The finished row must read resource_saved, and the slow one must show a figure
            // containing 50, since the source sent half of the 1000 bytes it declared.
            return done != null && slow != null
                    && activity.getString(R.string.resource_saved).equals(((TextView) done.findViewById(R.id.desc)).getText().toString())
                    && ((TextView) slow.findViewById(R.id.desc)).getText().toString().contains("50");
        });
        assertEquals(View.GONE, row(list, "favicon.ico").findViewById(R.id.del_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_box).getVisibility());

        // the running task is cancelled on the server
        row(list, "slow.bin").findViewById(R.id.del_btn).performClick();
        // The delete button opens a dialog; this confirms it by clicking the view whose text is
        // yes.
        assertTrue(ResourceFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.yes)));
        // Polls the server's query_task reply until it reports status 8 for the slow task; a
        // separate wait then expects its row to leave the list.
        TestWait.until("task cancelled on the server", () -> {
            settle();
            return ResourceFixture.call(bduss, "/rest/2.0/services/cloud_dl?method=query_task&task_ids=" + slowId)
                    .contains("\"status\":8");
        });
        TestWait.until("cancelled task gone from the list", () -> {
            settle();
            return row(list, "slow.bin") == null;
        });

        // a failed task is deleted from the server and the list
        assertEquals(activity.getString(R.string.resource_not_found),
                ((TextView) row(list, "missing.bin").findViewById(R.id.desc)).getText().toString());
        row(list, "missing.bin").findViewById(R.id.del_btn).performClick();
        assertTrue(ResourceFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.yes)));
        // Deleting the failed task must both drop its row and make the server report status 9 for
        // it.
        TestWait.until("failed task deleted", () -> {
            settle();
            return row(list, "missing.bin") == null && ResourceFixture.call(bduss,
                    "/rest/2.0/services/cloud_dl?method=query_task&task_ids=" + missingId).contains("\"status\":9");
        });

        // a finished task opens in the app's file opener
        View done = row(list, "favicon.ico");
        // Finds the adapter position whose cursor row has task_name favicon.ico. The loop does not
        // stop at a match, so the last matching row gives the position.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof android.database.Cursor
                    && "favicon.ico".equals(((android.database.Cursor) item).getString(((android.database.Cursor) item).getColumnIndex("task_name")))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // The row view is passed with its position, and the position also serves as its id.
        // Opening the file starts an activity later, so the wait peeks without consuming it, and
        // getNextStartedActivity reads it afterwards.
        list.performItemClick(done, position, position);
        TestWait.until("finished file opened", () -> {
            settle();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.netdisk.ui.OpenFileDialog", opened.getComponent().getClassName());
    }
}
