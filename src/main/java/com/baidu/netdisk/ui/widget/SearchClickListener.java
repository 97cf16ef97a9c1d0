/*
 * Click handler for the search button of the pull-down list; it calls onLoadMore on the list's
 * mDownListener and does nothing when no listener is set.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

class SearchClickListener implements View.OnClickListener {

    final PullDownWidgetListView listView;

    SearchClickListener(PullDownWidgetListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView.mDownListener != null) {
            NetdiskLog.debug("PullDownWidgetListView", "onClick:search:");
            listView.mDownListener.onLoadMore();
        }
    }
}
