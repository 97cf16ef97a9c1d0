package com.baidu.netdisk.task;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.PathConstants2;

class AccountIdRunnable implements Runnable {
    
    final TaskManager manager;
    
    AccountIdRunnable(final TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        NetDiskLog.verbose("TaskManager", "mAccountId=" + TaskManager.accountId);
        manager.loadTasks(TaskManager.accountId);
        // Set only after loadTasks returns, so a true flag means the load has finished; it is
        // never cleared here.
        PathConstants2.tasksLoaded = true;
    }
}
