/*
 * Wraps one call asking the TaskUiManager singleton to refresh, so the refresh can be scheduled as
 * a Runnable.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.ui.manager.TaskUiManager;

class RefreshUiRunnable implements Runnable {
    
    final TaskManager manager;
    
    RefreshUiRunnable(final TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TaskUiManager.getInstance().refresh();
    }

}
