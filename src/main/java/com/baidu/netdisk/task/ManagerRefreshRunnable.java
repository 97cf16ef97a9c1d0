/*
 * Shows the WifiDialogController dialog when run; the TaskManager passed in is not kept.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.ui.manager.WifiDialogController;

class ManagerRefreshRunnable implements Runnable {
    ManagerRefreshRunnable(TaskManager taskManager) {
    }

    @Override
    public void run() {
        WifiDialogController.getInstance().showDialog();
    }
}
