/*
 * Maps the three pull gestures of the list to the activity: refresh reloads the list, load-more
 * opens search, and pull-cancel opens the sort dialog.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.widget.PullDownWidgetListView;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * 下拉刷新监听器
 */
class MyNetdiskPullDownListener implements PullDownWidgetListView.IOnPullDownListener {

    final MyNetdiskActivity activity;

    MyNetdiskPullDownListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        NetdiskLog.info("MyNetdiskActivity", "下拉刷新开始");
        activity.reFreshListView();
    }

    @Override
    public void onLoadMore() {
        // The load-more gesture enters search rather than paging in more items.
        NetdiskLog.info("MyNetdiskActivity", "进入搜索");
        activity.startSearchActivity();

    }

    @Override
    public void onPullCancel() {
        NetdiskLog.info("MyNetdiskActivity", "排序方式");
        activity.showSortDialog();

    }
}
