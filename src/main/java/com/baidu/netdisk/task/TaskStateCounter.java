/*
 * Keeps per-state counts of the tasks in a TaskList and acts as the state listener of each counted
 * task. A task is counted by its current state code when added and uncounted when removed, which
 * also attaches or detaches this counter as its listener. onStateChanged then moves one unit from
 * the old code to the new one. Codes 100, 104, 105, 106 and 110 each have a counter, and other
 * codes are not counted. When the 104 and 100 counts add up to zero after a change, it logs; if
 * the app is also in the background, it adds statistics and asks for them to be uploaded.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务状态计数器
 *
 */
class TaskStateCounter implements TaskStateListener{

  /**
   * Count for code 104, the code TaskStateCancelled uses; TaskList.getUploadingCount reads it.
   */
  private AtomicInteger cancelledCount = new AtomicInteger();
  private AtomicInteger waitingCount = new AtomicInteger();
  private AtomicInteger stoppedCount = new AtomicInteger();
  /**
   * Count for code 110, the code TaskStatePaused uses.
   */
  private AtomicInteger pausedCount = new AtomicInteger();
  private AtomicInteger errorCount = new AtomicInteger();

  AtomicInteger getCancelledCount() {
    return this.cancelledCount;
  }

  AtomicInteger getWaitingCount() {
    return this.waitingCount;
  }

  void onTaskAdded(TransferTask task) {
    int state = task.getCurrentState().getState();
    this.increaseCount(state);
    // Registered after counting, so the task's later transitions reach onStateChanged and keep the
    // count in step.
    task.setStateListener(this);
  }

  private void increaseCount(int state) {
    switch(state) {
      case 100:
        this.waitingCount.incrementAndGet();
        break;
      case 104:
        this.cancelledCount.incrementAndGet();
        break;
      case 105:
        this.stoppedCount.incrementAndGet();
        break;
      case 106:
        this.errorCount.incrementAndGet();
        break;
      case 110:
        this.pausedCount.incrementAndGet();
    }

  }

  void onTasksAdded(Collection<? extends TransferTask> collection) {
    // The collection is copied to an array and each element is cast to TransferTask; a null
    // element throws when its state is read.
    Object[] tasks = collection.toArray();
    int length = tasks.length;
    if(length != 0) {
      for(int i = 0; i < length; ++i) {
        this.onTaskAdded((TransferTask)tasks[i]);
      }
    }
  }

  void onTaskRemoved(TransferTask task) {
    // Uses the state at removal time, which matches the state that was counted as long as this
    // counter stayed the task's listener.
    this.decreaseCount(task.getCurrentState().getState());
    task.setStateListener(null);
  }

  private void decreaseCount(int state) {
    switch(state) {
      case 100:
        this.waitingCount.decrementAndGet();
        break;
      case 104:
        this.cancelledCount.decrementAndGet();
        break;
      case 105:
        this.stoppedCount.decrementAndGet();
        break;
      case 106:
        this.errorCount.decrementAndGet();
        break;
      case 110:
        this.pausedCount.decrementAndGet();
    }

  }

  void onTasksRemoved(Collection<?> collection) {
    Object[] tasks = collection.toArray();
    int length = tasks.length;
    if(length != 0) {
      for(int i = 0; i < length; ++i) {
        this.onTaskRemoved((TransferTask)tasks[i]);
      }
    }
  }

  void reset() {
    // Sets every count to zero without touching listeners; TaskList.clear detaches them first.
    this.cancelledCount.set(0);
    this.waitingCount.set(0);
    this.stoppedCount.set(0);
    this.pausedCount.set(0);
    this.errorCount.set(0);
  }

  @Override
  public void onStateChanged(int oldState, int newState) {
    this.decreaseCount(oldState);
    this.increaseCount(newState);
    // Example: the one task left at 100 moves to 106, so waiting drops to 0 and error rises; 104
    // plus 100 now sums to 0 and the completion path runs.
    if(this.getCancelledCount().intValue() + this.getWaitingCount().intValue() == 0) {
      NetdiskLog.b("TaskStateCounter", "队列操作完成，没有等待和进行中的任务！");
      if (!NetDiskUtils.isAppInForeground()) {
        NetdiskStatisticsLog.addCount("back_upload_and_down_finish_times");
        NetdiskStatisticsLog.addCount("app_backstage_active");
        NetdiskStatisticsLog.addCount("app_all_active");
        NetdiskStatisticsLog.uploadIfNetworkAvailable();
      }
    }

  }
}
