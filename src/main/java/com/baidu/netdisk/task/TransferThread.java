/*
 * Worker loop for TaskScheduler: while the list is non-empty and not paused, it picks the first
 * task in state 100 and has the scheduler run it. It then waits on its own monitor until schedule
 * notifies it; an interrupt during that wait ends the thread.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.NetdiskLog;

import java.util.List;

class TransferThread extends Thread {
    private volatile boolean paused;
    private final List<TransferTask> tasks;
    private final Object lock;
    final TaskScheduler scheduler;

    TransferThread(TaskScheduler scheduler, List tasks, Object lock) {
        super();
        this.paused = false;
        this.scheduler = scheduler;
        this.tasks = tasks;
        this.lock = lock;
    }

    public synchronized void pause() {
        this.paused = true;
    }

    public synchronized void resumeTransfer() {
        this.paused = false;
    }

    @Override
    public void run() {
        while (this.isAlive()) {
            while (!this.tasks.isEmpty() && !this.paused) {
                TransferTask nextTask = null;
                // The scan holds the shared lock, but the task runs after it is released, so the
                // list can change during a long transfer.
                synchronized (this.lock) {
                    int i = 0;
                    while (i < this.tasks.size()) {
                        TransferTask task = this.tasks.get(i);
                        if (task.getCurrentState().getState() == 100) {
                            nextTask = task;
                            break;
                        }
                        ++i;
                    }
                }
                
                // Finding no task in state 100 clears the scheduler's current task, and the thread
                // waits for the next schedule.
                if (nextTask == null) {
                    this.scheduler.currentTask = null;
                    break;
                }
                
                // A skip does not retry; the thread waits until schedule is called again.
                if (this.scheduler.shouldSkip(nextTask)) {
                    break;
                }
                
                this.scheduler.runTask(nextTask);
            }
            
            synchronized (this) {
                try {
                    this.wait();
                } 
                catch (InterruptedException e) {
                    NetdiskLog.verbose("TaskScheduler", "TransferThread:" + e.getLocalizedMessage());
                    return;
                }
            }
        }
    }
}
