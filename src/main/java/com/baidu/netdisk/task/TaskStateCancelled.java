/*
 * State code 104. execute does nothing; cancel moves the task to its cancelled state, then calls
 * doCancel.
 */
package com.baidu.netdisk.task;

public class TaskStateCancelled extends TaskState{

  public TaskStateCancelled(TransferTask task) {
    super(task);
    this.state = 104;
  }

  @Override
  public void execute() {
  }

  @Override
  public void cancel() {
    if(this.task != null) {
      this.task.updateState(this.task.getCancelledState());
      this.task.doCancel();
    }
  }
}
