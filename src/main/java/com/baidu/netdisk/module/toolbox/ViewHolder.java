/*
 * Groups one list row's icon, name, size, badge and action views with its position, for use by the
 * owning adapter.
 */
package com.baidu.netdisk.module.toolbox;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    final RecommendAppListAdapter owner;

    int position;

    ImageView iconView;

    TextView nameView;

    TextView sizeView;

    ImageView badgeView;

    Button actionButton;

    ViewHolder(RecommendAppListAdapter adapter) {
        owner = adapter;
    }
}
