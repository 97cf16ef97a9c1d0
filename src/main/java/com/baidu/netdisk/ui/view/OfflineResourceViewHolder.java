/*
 * Cached child views of one offline task row. The adapter's newView fills them so that bindView
 * avoids repeated findViewById lookups.
 */
package com.baidu.netdisk.ui.view;

import android.widget.ImageView;
import android.widget.TextView;

class OfflineResourceViewHolder {
    final OfflineResourceAdapter adapter;
    ImageView deleteButton;
    TextView descView;
    ImageView iconTagView;
    ImageView iconView;
    TextView titleView;

    OfflineResourceViewHolder(OfflineResourceAdapter offlineResourceAdapter) {
        this.adapter = offlineResourceAdapter;
    }
}
