/*
 * Builds a task for the cloud file and hands it to TaskManager.restoreTask instead of addTask,
 * then reports its id. If no task can be built, nothing happens and the listener is not called.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;

/**
 * 恢复已有的下载任务
 */
public class ExistingDownloadTaskProcesser extends DownloadFileProcesser {

  private CloudFile fileInfo;
  
  public ExistingDownloadTaskProcesser(CloudFile anFileInfo) {
      this.fileInfo = anFileInfo;
  }
  
  @Override
  public void process() {
      TransferTask task = TaskManager.getInstance().createTaskFromItem(NetDiskApplication.instance, fileInfo);
      if(task != null){
          TaskManager.getInstance().restoreTask(NetDiskApplication.instance, task);
          if(listener != null){
              listener.onTaskReady(task.taskId);
          }
      }
  }
}
