/*
 * Pull-down listener for the offline task list. A refresh gesture asks the presenter to query task
 * progress again, while load-more and pull-cancel are ignored.
 */
package com.baidu.netdisk.ui.view;

import com.baidu.netdisk.ui.widget.PullDownWidgetListView;

class PullDownRefreshListener implements PullDownWidgetListView.IOnPullDownListener {
    final OfflineResourcesActivity activity;

    PullDownRefreshListener(OfflineResourcesActivity offlineResourcesActivity) {
        this.activity = offlineResourcesActivity;
    }

    @Override // com.baidu.netdisk.ui.widget.PullDownWidgetListView.IOnPullDownListener
    public void onRefresh() {
        // Each refresh gesture issues a new progress query.
        this.activity.mPresenter.queryRestTaskProgress();
    }

    @Override // com.baidu.netdisk.ui.widget.PullDownWidgetListView.IOnPullDownListener
    public void onLoadMore() {
    }

    @Override // com.baidu.netdisk.ui.widget.PullDownWidgetListView.IOnPullDownListener
    public void onPullCancel() {
    }
}
