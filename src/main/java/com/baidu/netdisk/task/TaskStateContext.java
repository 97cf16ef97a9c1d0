/*
 * Pairs a task, held weakly so the context does not keep it alive, with its current TaskState.
 * start and stop delegate to whatever state is current.
 */
package com.baidu.netdisk.task;

import java.lang.ref.WeakReference;

class TaskStateContext {

    private WeakReference<TransferTask> taskRef;

    private TaskState state;

    public TaskStateContext(TransferTask task, TaskState state) {
        this.taskRef = new WeakReference<TransferTask>(task);
        this.state = state;
    }

    public TaskState getState() {
        return state;
    }

    /**
     * Null is rejected. Setting the current state again returns that same state, so the return
     * value alone cannot tell a switch from a no-op.
     */
    public TaskState setState(TaskState state) {
        if (state == null) {
            throw new NullPointerException();
        }

        TaskState oldState;
        if (state != this.state) {
            oldState = this.state;
            this.state = state;
        } else {
            oldState = this.state;
        }

        return oldState;
    }

    public void stop() {
       getState().cancel();
    }

    public void start() {
        getState().execute();
    }
}
