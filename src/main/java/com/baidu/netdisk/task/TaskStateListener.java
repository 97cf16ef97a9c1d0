/*
 * Callback for a task's state change, given the old and new state codes.
 */
package com.baidu.netdisk.task;

interface TaskStateListener {
  void onStateChanged(int oldState, int newState);
}
