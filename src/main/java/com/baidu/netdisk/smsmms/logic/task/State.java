package com.baidu.netdisk.smsmms.logic.task;

/**
 * One state of an SmsTask. The task forwards start, cancel and execute to its current state,
 * which decides what they do and which state comes next.
 */
public abstract class State {

    protected SmsTask task;

    public State(SmsTask task) {
        this.task = task;
    }

    /**
     * Asked to start the task.
     */
    public abstract void start();

    /**
     * Asked to cancel the task.
     */
    public abstract void cancel();

    /**
     * Told that the task's work has come to an end (or, from StartState, to run it).
     */
    public abstract void execute();
}
