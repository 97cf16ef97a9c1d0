/*
 * Broadcast receiver for newly finished offline tasks. It sets the stored offline_title_fav_icon
 * flag and refreshes the title view's favorite badge, unless an OfflineResourcesActivity is
 * already the top activity.
 */
package com.baidu.netdisk.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.view.OfflineResourcesActivity;
import com.baidu.netdisk.util.config.ConfigStore2;

class OfflineTaskReceiver extends BroadcastReceiver {

    final HotResourceTitleView titleView;

    OfflineTaskReceiver(HotResourceTitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.baidu.netdisk.ACTION_NEW_FINISH_OFFLINE_TASK") &&
                !(BaseActivity.getTopActivity() instanceof OfflineResourcesActivity)) {
            // Written before the refresh so that the refresh reads true.
            ConfigStore2.putBoolean("offline_title_fav_icon", true);
            titleView.refreshFavBtnTag();
        }
    }
}
