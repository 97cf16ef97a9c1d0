package com.baidu.netdisk.smsmms.logic.task;

/**
 * The task has ended; it ignores every further request.
 */
public class DoneState extends State {

    public DoneState(SmsTask task) {
        super(task);
    }

    @Override
    public void start() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void execute() {
    }
}
