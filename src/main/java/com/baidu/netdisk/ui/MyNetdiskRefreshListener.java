/*
 * Pull-to-refresh handler. When the network check passes, it counts two statistics and refreshes
 * the activity; otherwise it ends the pull at once with false.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.module.pullrefresh.PullToRefreshBase;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

class MyNetdiskRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final MyNetdiskActivity activity;

    MyNetdiskRefreshListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        ConnectivityChecker checker = new ConnectivityChecker(activity.getApplicationContext());
        if (checker.checkNetworkAndPrompt()) {
            NetdiskStatisticsLog.addCount("apiget_all");
            NetdiskStatisticsLog.addCount("use_pull_refresh");
            activity.refresh();
        } else {
            activity.mPullRefreshGridView.onRefreshComplete(false);
        }
        // A RefreshCompleteTask runs on both paths, after either the refresh call or the immediate
        // completion.
        new RefreshCompleteTask(activity).execute();
    }
}
