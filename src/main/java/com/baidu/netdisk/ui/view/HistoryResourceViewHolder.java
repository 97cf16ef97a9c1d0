/*
 * Per-row holder for the icon, name, description and time views, plus the adapter that created it.
 */
package com.baidu.netdisk.ui.view;

import android.widget.ImageView;
import android.widget.TextView;

class HistoryResourceViewHolder {
    final HistoryResourceAdapter adapter;
    TextView descView;
    ImageView iconView;
    TextView nameView;
    TextView timeView;

    HistoryResourceViewHolder(HistoryResourceAdapter historyResourceAdapter) {
        this.adapter = historyResourceAdapter;
    }
}
