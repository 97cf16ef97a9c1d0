/*
 * Checks that the guide appears after an upgrade. The stored apk_version is set to 3.8.0 so that
 * NetDiskUtils.checkApkVersionChanged reports a change, and need_to_show is committed.
 * QuickSettingsActivity then starts GuidanceActivity, whose pager holds five pages. The close view
 * shows only on the first page, and moving to the last page finishes the guide.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide pages shown on the first start after an install or upgrade. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceActivityTest {

    @Test
    public void theGuideOpensOverQuickSettingsAndClosesOnTheLastPage() throws Exception {
        TestAccounts.signIn("guideuser");
        // Loads the signed-in user's settings so the flags written below belong to that user.
        ConfigStore2.reload();
        // an upgrade from 3.8: Navigate finds the version changed and marks the guide
        ConfigStore.putString("apk_version", "3.8.0");
        // Asserted so the test stops early if the stored version no longer counts as a change.
        assertTrue(NetDiskUtils.checkApkVersionChanged());
        ConfigStore2.putBoolean("need_to_show", true);
        ConfigStore2.commit();
        QuickSettingsActivity quick = Robolectric.buildActivity(QuickSettingsActivity.class).setup().get();
        Intent open = shadowOf(quick).getNextStartedActivity();
        assertEquals(GuidanceActivity.class.getName(), open.getComponent().getClassName());

        GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        View close = guide.findViewById(R.id.close);
        // all four guide images (the version before was older than 3.9) and the transparent page
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, close.getVisibility());

        pager.setCurrentItem(1);
        // Page changes are delivered through the main looper, so it is idled before the close view
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertFalse(guide.isFinishing());
        // Reaching index 4, the last of the five pages, finishes the activity.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
    }
}
