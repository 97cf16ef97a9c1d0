/*
 * Runnable that switches one PluginsItemView to its error display; because it changes a view, it
 * has to run on the UI thread.
 */
package com.baidu.netdisk.module.toolbox;

import com.baidu.netdisk.ui.widget.PluginsItemView;

class SetRunningErrorRunnable implements Runnable {
    final PluginsBoxFragment fragment;
    final PluginsItemView itemView;

    SetRunningErrorRunnable(PluginsBoxFragment fragment, PluginsItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public void run() {
        itemView.setRunningError();
    }
}
