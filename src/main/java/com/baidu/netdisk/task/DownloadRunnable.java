/*
 * Builds a DownloadTask from the given paths and size and marks it with file name "0", so
 * prepare() picks DownloadTransmitter. It hands the task to the manager's addTask, then reports
 * success to the receiver if one was given.
 */
package com.baidu.netdisk.task;

class DownloadRunnable implements Runnable {

  final TaskManager manager;

  final String localPath;

  final String remotePath;

  final long size;

  final TaskResultReceiver receiver;

  DownloadRunnable(TaskManager manager, String localPath, String remotePath, long size, TaskResultReceiver receiver) {
    this.manager = manager;
    this.localPath = localPath;
    this.remotePath = remotePath;
    this.size = size;
    this.receiver = receiver;
  }

  @Override
  public void run() {
    TransferTask task = new DownloadTask(this.localPath, this.remotePath, this.size);
    task.setFileName("0");
    this.manager.addTask(task);
    if(receiver != null){
      receiver.sendSuccess();
    }
  }
}
