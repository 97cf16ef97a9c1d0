/*
 * Consumes every group-header click in the transfer list by returning true, so tapping a group
 * never expands or collapses it.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.ExpandableListView;

class TransferListGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final TransferListActivity activity;

    TransferListGroupClickListener(TransferListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        return true;
    }
}
