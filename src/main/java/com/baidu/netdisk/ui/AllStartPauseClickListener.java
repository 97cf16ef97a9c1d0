/*
 * Click listener that reports a checked flag, fixed when it is built, to the adapter's
 * all-start/pause callback.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class AllStartPauseClickListener implements View.OnClickListener{
    final ExpandableTaskAdapter adapter;
    final boolean checked;
    
    AllStartPauseClickListener(ExpandableTaskAdapter adapter, boolean checked){
        this.adapter = adapter;
        this.checked = checked;
    }

    @Override
    public void onClick(View v) {
        adapter.onAllStartPauseClickListener.onAllStartPauseClicked(checked);     
    }
}
