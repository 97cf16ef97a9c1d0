/*
 * Handles taps on the sort-rule list: marks the tapped row selected in the CustomListAdapter and
 * redraws the list. It also records the position in SettingsActivity for SortRuleConfirmListener
 * to save.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.AdapterView;

class SortRuleItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsActivity activity;

    SortRuleItemClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        CustomListAdapter cla = (CustomListAdapter) parent.getAdapter();
        cla.setSelectedPosition(position);
        cla.notifyDataSetChanged();
        // Kept only in the activity field here; this listener writes no config.
        activity.mSortRuleListPosition = position;
    }
}
