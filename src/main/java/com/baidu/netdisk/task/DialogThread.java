/*
 * Background worker that sleeps until a (type, taskId) request arrives, then calls
 * TaskManager.updateStatusBar while holding TaskManager.lock; an interrupt ends it.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.NetdiskLog;

class DialogThread extends Thread {
    int type;
    int taskId;
    final TaskManager taskManager;

    public DialogThread(TaskManager taskManager) {
        super();
        this.taskManager = taskManager;
    }

    /** Set with the values, under this monitor: a wake-up sent while an update runs is not lost. */
    private boolean pending;

    /**
     * Callers must hold this thread's monitor and call notify afterwards, as TaskHandler does;
     * requests arriving before the thread wakes overwrite each other, so only the last one is
     * applied.
     */
    public void setTypeAndTaskId(int type, int taskId) {
        this.type = type;
        this.taskId = taskId;
        pending = true;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                try {
                    NetdiskLog.verbose("TaskManager", "UpdateTaskThread started");
                    while (!pending) {
                        this.wait();
                    }
                    // Cleared inside the monitor, before the update, so a request arriving during
                    // the update causes one more pass.
                    pending = false;
                } 
                catch (InterruptedException e) {
                    NetdiskLog.warn("TaskManager", ("UpdateTaskThread:" + e.getLocalizedMessage()), e);
                    return;
                }
            }
            synchronized (taskManager.lock) {
                NetdiskLog.verbose("showDialog", ("type = " + this.type + "taskId = " + this.taskId));
                taskManager.updateStatusBar(this.type, this.taskId);
            }
        }
    }
}
