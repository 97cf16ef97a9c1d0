/*
 * Click handler for the rank button of the pull-down list; it calls onPullCancel on the list's
 * mDownListener and does nothing when no listener is set.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

class RankClickListener implements View.OnClickListener {

    final PullDownWidgetListView listView;

    RankClickListener(PullDownWidgetListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView.mDownListener != null) {
            NetdiskLog.debug("PullDownWidgetListView", "onClick:rank:");
            listView.mDownListener.onPullCancel();
        }
    }
}
