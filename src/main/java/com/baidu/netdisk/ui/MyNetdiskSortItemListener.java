/*
 * Records a tapped sort option: the adapter's highlight moves to it, and the position is kept on
 * the activity for the sort dialog's confirm step.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * 排序选项框监听器
 */
class MyNetdiskSortItemListener implements AdapterView.OnItemClickListener{

    final MyNetdiskActivity activity;

    MyNetdiskSortItemListener(MyNetdiskActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        // The list's adapter must be a CustomListAdapter; the redraw makes the new highlight show.
        CustomListAdapter adapter = (CustomListAdapter) parent.getAdapter();
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        activity.mSortRuleListPosition = position;
    }
}
