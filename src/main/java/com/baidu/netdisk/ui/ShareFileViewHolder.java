/*
 * Row view holder for ShareFileListAdapter, caching one TextView per row.
 */
package com.baidu.netdisk.ui;

import android.widget.TextView;

class ShareFileViewHolder {
    final ShareFileListAdapter adapter;
    TextView textView;

    ShareFileViewHolder(ShareFileListAdapter adapter) {
        this.adapter = adapter;
    }
}
