/*
 * Per-row cache of the views in an item_strengthen_list row, plus the app_id of the bound cursor
 * row, filled by LocalAppListAdapter and stored as the row's tag.
 */
package com.baidu.netdisk.module.toolbox;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class LocalAppViewHolder {
    int appId;
    ImageView iconView;
    ImageView recommendTag;
    Button actionButton;
    TextView titleView;
    TextView descView;
    final LocalAppListAdapter adapter;

    LocalAppViewHolder(LocalAppListAdapter adapter) {
        this.adapter = adapter;
    }
}
