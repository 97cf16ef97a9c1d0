package com.baidu.netdisk.smsmms.logic.task;

/**
 * The task's backup or restore is running in the SDK. A cancel asks the SDK to stop and moves to
 * the ReadyState until the SDK reports the end; the end moves to the DoneState.
 */
public class RunningState extends State {

    public RunningState(SmsTask task) {
        super(task);
    }

    /**
     * Already running: nothing to start.
     */
    @Override
    public void start() {
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.setCurrentState(task.getReadyState());
            task.stop();
        }
    }

    @Override
    public void execute() {
        if (task != null) {
            task.setCurrentState(task.getDoneState());
        }
    }
}
