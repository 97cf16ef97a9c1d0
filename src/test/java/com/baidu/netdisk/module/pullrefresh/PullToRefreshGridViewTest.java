package com.baidu.netdisk.module.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;

import com.baidu.netdisk.util.config.ConfigStore2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The pull-to-refresh grid, set up as the file list's image grid sets it up. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshGridViewTest {

    private static final String KEY = "pull_to_refresh_time";

    private PullToRefreshGridView grid;

    private int refreshes;

    @Before
    public void setUp() {
        ConfigStore2.remove(KEY);
        ConfigStore2.commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new PullToRefreshGridView(activity);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a.jpg", "b.jpg")));
        grid.setKeyOfRefreshCompleteTime(KEY);
        grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulled past the header and let go, the grid refreshes; once done, the time is kept and shown. */
    @Test
    public void pullPastTheHeaderRefreshes() throws Exception {
        pull(4 * grid.getHeaderHeight() + 40);
        assertEquals(1, refreshes);
        assertTrue(grid.isRefreshing());
        assertEquals(-grid.getHeaderHeight(), settledScroll());

        grid.onRefreshComplete(true);
        assertFalse(grid.isRefreshing());
        assertEquals(0, settledScroll());
        assertTrue(ConfigStore2.has(KEY));
    }

    /** A short pull, a pull while turned off, and a second pull during a refresh don't refresh; ending without saving keeps no time. */
    @Test
    public void onlyAFullPullOfAnIdleEnabledGridRefreshes() throws Exception {
        pull(grid.getHeaderHeight());
        assertEquals(0, refreshes);
        assertEquals(0, settledScroll());

        grid.setPullToRefreshEnabled(false);
        pull(4 * grid.getHeaderHeight() + 40);
        assertEquals(0, refreshes);

        grid.setPullToRefreshEnabled(true);
        grid.setRefreshing();
        pull(4 * grid.getHeaderHeight() + 40);
        assertEquals(0, refreshes);
        grid.onRefreshComplete(false);
        assertFalse(grid.isRefreshing());
        assertFalse(ConfigStore2.has(KEY));
    }

    /** A finger put down at the top and moved down by distance pixels, then lifted. */
    private void pull(int distance) {
        long t = SystemClock.uptimeMillis();
        int slop = ViewConfiguration.get(grid.getContext()).getScaledTouchSlop();
        float y = 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + slop + 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + distance, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + distance, 0));
    }

    /** The header's scroll once its animation (timed by the wall clock) has run. */
    private int settledScroll() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return grid.getScrollY();
    }
}
