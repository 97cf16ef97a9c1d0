/*
 * Loads the tasks of the account in TaskManager.currentAccountId into the given manager, then
 * raises PathConstants2.tasksLoaded.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathConstants2;

class AccountIdRunnable implements Runnable {
    
    final TaskManager manager;
    
    AccountIdRunnable(final TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        NetdiskLog.verbose("TaskManager", "mAccountId=" + TaskManager.currentAccountId);
        manager.loadTasksForAccount(TaskManager.currentAccountId);
        // Set only after loadTasksForAccount returns, so an exception there leaves the flag
        // unchanged.
        PathConstants2.tasksLoaded = true;
    }
}
