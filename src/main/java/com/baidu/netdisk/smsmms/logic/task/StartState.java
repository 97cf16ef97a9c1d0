/*
 * The state every task begins in; only start does anything here.
 */
package com.baidu.netdisk.smsmms.logic.task;

public class StartState extends State {
    public StartState(SmsTask task) {
        super(task);
    }

    @Override
    public void start() {
        if (this.task != null) {
            // The switch happens before execute, so the task already reports the running state
            // while its work is being launched.
            this.task.setCurrentState(this.task.getStartState());
            task.execute();
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void execute() {
    }
}
