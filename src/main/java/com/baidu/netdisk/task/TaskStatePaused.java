/*
 * State code 110; both execute and cancel do nothing.
 */
package com.baidu.netdisk.task;

public class TaskStatePaused extends TaskState{

  public TaskStatePaused(TransferTask task) {
    super(task);
    this.state = 110;
  }

  @Override
  public void execute() {

  }

  @Override
  public void cancel() {
  }
}
