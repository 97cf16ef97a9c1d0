/*
 * Loads the manager's tasks for the account id held in the static TaskManager.currentAccountId,
 * logging that id first, and afterwards sets AppConfig.isFirstLaunch to true.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetdiskLog;

class AccountSwitchRunnable implements Runnable{

  final TaskManager manager;

  AccountSwitchRunnable(TaskManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    NetdiskLog.b("TaskManager", "mAccountId=" + TaskManager.currentAccountId);
    this.manager.loadTasksForAccount(TaskManager.currentAccountId);
    AppConfig.isFirstLaunch = true;
  }
}
