/*
 * Base state object of a TransferTask; subclasses set the code getState returns and implement
 * execute and cancel.
 */
package com.baidu.netdisk.task;

public abstract class TaskState {
    protected int state;
    protected TransferTask task;

    public TaskState(TransferTask task) {
        this.task = task;
    }

    public int getState() {
        return this.state;
    }

    public abstract void execute();
    public abstract void cancel();
}
