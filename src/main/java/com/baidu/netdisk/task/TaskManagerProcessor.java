/*
 * An AsyncProcessTask whose doProcess logs and then asks FileSystemServiceHelper to start a diff,
 * passing the application instance and null.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.timer.AsyncProcessTask;

class TaskManagerProcessor extends AsyncProcessTask {

  final TaskManager manager;

  TaskManagerProcessor(TaskManager manager) {
    this.manager = manager;
  }

  @Override
  public void doProcess() {
    NetdiskLog.a("TaskManager", "doProcess");
    FileSystemServiceHelper.startDiff(NetDiskApplication.instance, null);
  }
}
