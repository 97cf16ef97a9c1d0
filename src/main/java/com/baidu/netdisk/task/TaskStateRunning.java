/*
 * State code 100. execute switches the task to getPausedState() before calling doTransfer, and
 * cancel switches it to getCancelledState() before calling doCancel, so listeners see the change
 * before the work runs.
 */
package com.baidu.netdisk.task;

public class TaskStateRunning extends TaskState {


  public TaskStateRunning(TransferTask task) {
    super(task);
    this.state = 100;
  }

  /**
   * 开始运行任务的状态转换到暂停状态。 暂停状态以后，任务将运行。
   */
  @Override
  public void execute() {
    if(this.task != null) {
      this.task.updateState(this.task.getPausedState());
      this.task.doTransfer();
    }
  }

  /**
   * 取消任务
   */
  @Override
  public void cancel() {
    if(this.task != null) {
      this.task.updateState(this.task.getCancelledState());
      this.task.doCancel();
    }
  }
}
