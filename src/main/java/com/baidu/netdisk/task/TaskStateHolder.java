/*
 * Holds a task's current TaskState and forwards performStart to its execute and performStop to its
 * cancel. setState rejects null with NullPointerException and returns the previous state, or the
 * current one when the same object is set again.
 */
package com.baidu.netdisk.task;

import java.lang.ref.WeakReference;

class TaskStateHolder {

  private WeakReference<TransferTask> task;
  private TaskState state;

  public TaskStateHolder(TransferTask task, TaskState state) {
    this.task = new WeakReference<TransferTask>(task);
    this.state = state;
  }

  public TaskState getState() {
    return this.state;
  }

  public TaskState setState(TaskState state) {
    TaskState result = null;
    if(state == null) {
      throw new NullPointerException();
    } else {
      if(state == this.state) {
        result = this.state;
      } else {
        result = this.state;
        this.state = state;
      }

      return result;
    }
  }

  public void performStop() {
    this.getState().cancel();
  }

  public void performStart() {
    this.getState().execute();
  }

}
