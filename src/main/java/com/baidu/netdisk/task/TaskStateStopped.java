/*
 * State code 105. execute returns the task to its initial state; cancel does nothing.
 */
package com.baidu.netdisk.task;

public class TaskStateStopped extends TaskState{

  public TaskStateStopped(TransferTask task) {
    super(task);
    this.state = 105;
  }

  @Override
  public void execute() {
    if(this.task != null) {
      this.task.updateState(this.task.getInitialState());
    }
  }

  @Override
  public void cancel() {
  }
}
