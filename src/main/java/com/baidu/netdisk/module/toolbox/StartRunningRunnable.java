/*
 * Runnable that switches one PluginsItemView into its running display; because it changes a view,
 * it has to run on the UI thread.
 */
package com.baidu.netdisk.module.toolbox;

import com.baidu.netdisk.ui.widget.PluginsItemView;

class StartRunningRunnable implements Runnable {
    final PluginsBoxFragment fragment;
    final PluginsItemView itemView;

    StartRunningRunnable(PluginsBoxFragment fragment, PluginsItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public void run() {
        itemView.setIsRunning(true);
    }
}
