package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HandlerResultReceiverShadow.class, DescendantNotifyContentResolverShadow.class})
public class MyNetdiskActivityTest {

    static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        android.widget.ListAdapter ad = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < ad.getCount(); i++) {
            android.view.View row = ad.getView(i, null, list);
            names.add(((android.widget.TextView) row.findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    static void click(ListView list, int item) {
        int pos = list.getHeaderViewsCount() + item;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private final FileTabSupport support = new FileTabSupport();

    @Test
    public void browse() throws Exception {
        String bduss = TestAccounts.signIn("browseuser");
        File root = FileTabSupport.serverRoot(bduss);
        FileTabSupport.put(root, "docs/a.txt", "hello");
        FileTabSupport.put(root, "b.txt", "b");
        final MyNetdiskActivity a = Robolectric.buildActivity(MyNetdiskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNetdiskActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
        assertNotNull(a);
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(); });
        System.out.println("DBG names " + names(list));
        click(list, 0);
        TestWait.until("docs", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("a.txt")); });
        System.out.println("DBG names " + names(list));
        a.findViewById(R.id.top_title_left_back_layout).performClick();
        TestWait.until("root again", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("docs", "b.txt")); });
        FileTabSupport.put(root, "c.txt", "ccc");
        pullDown(list);
        TestWait.until("refreshed", () -> { support.pump(); return names(list).contains("c.txt"); });
        System.out.println("DBG names " + names(list));
    }

    static void pullDown(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, 150, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
