/*
 * A state in which start and cancel do nothing and execute moves the owning task to its DoneState.
 */
package com.baidu.netdisk.smsmms.logic.task;

public class ReadyState extends State {

    public ReadyState(SmsTask task1) {
        super(task1);
    }

    @Override
    public void start() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void execute() {
        if (task != null) {
            task.setCurrentState(task.getDoneState());
        }
    }
}
