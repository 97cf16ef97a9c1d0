/*
 * State code 106. execute returns the task to its initial state; cancel does nothing.
 */
package com.baidu.netdisk.task;

public class TaskStateError extends TaskState{

  public TaskStateError(TransferTask task) {
    super(task);
    this.state = 106;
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
