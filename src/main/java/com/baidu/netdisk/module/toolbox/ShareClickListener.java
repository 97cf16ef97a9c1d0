/*
 * Handles a tap on an app's download control. With no network it shows a toast and stops.
 * Otherwise it opens the string from the tapped view's tag in a browser and counts the click under
 * the key given at construction.
 */
package com.baidu.netdisk.module.toolbox;

import android.view.View;

import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class ShareClickListener implements View.OnClickListener {

    /**
     * Passed as the second argument to updateCount for every click this listener handles.
     */
    final String statKey;

    final RecommendAppListAdapter owner;

    ShareClickListener(final RecommendAppListAdapter adapter, final String key) {
        owner = adapter;
        statKey = key;
    }

    @Override
    public void onClick(View v) {
        // Checked first, so nothing is opened or counted while offline.
        if (!NetworkUtils.isNetworkConnected(owner.list.getContext())) {
            ToastUtils.showToast(owner.list.getContext(), R.string.network_exception_message);
            return;
        }

        // The clicked view's tag holds the app's download url (RecommendAppListAdapter sets it).
        String packageName = (String) v.getTag();
        NetdiskLog.verbose("StrengthenAppList", "下载安装 = " + packageName);
        AppLauncher.openUrlInBrowser(owner.list, packageName);

        // 统计“下载”点击量
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("strengthen_app_download", statKey);
    }
}
