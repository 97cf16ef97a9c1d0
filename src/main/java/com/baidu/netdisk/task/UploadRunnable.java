/*
 * Queues a DownloadTask marked with file name "2", so prepare() picks DlinkPCSDownloadTransmitter,
 * saving to a path under the default directory. After the manager's addTask, it stores a share
 * record for the task's taskId with the bucket, key and token, then reports success to the
 * receiver if one was given.
 */
package com.baidu.netdisk.task;

import android.content.Context;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.util.SettingUtils;

class UploadRunnable implements Runnable{

  final TaskManager manager;

  final String localPath;

  final String remotePath;

  final long size;

  final Context context;

  final String bucket;
  final String key;
  final String token;

  final TaskResultReceiver receiver;

  UploadRunnable(TaskManager manager, String localPath, String remotePath, long size,
                 Context context, String bucket, String key, String token, TaskResultReceiver receiver) {
    this.manager = manager;
    this.localPath = localPath;
    this.remotePath = remotePath;
    this.size = size;
    this.context = context;
    this.bucket = bucket;
    this.key = key;
    this.token = token;
    this.receiver = receiver;
  }

  @Override
  public void run() {

    String directoryPath = SettingUtils.getDefaultDirectory(NetDiskApplication.getInstance());
    StringBuilder localPath = new StringBuilder();
    localPath.append(directoryPath);
    // A separator is added only when the relative path lacks one: "dir" with "a.jpg" gives
    // "dir/a.jpg", and "dir" with "/a.jpg" gives the same. A null path is appended as the text
    // "null".
    if(this.localPath != null && !this.localPath.startsWith("/")) {
      localPath.append("/");
    }
    localPath.append(this.localPath);
    TransferTask task = new DownloadTask(localPath.toString(), this.remotePath, this.size);
    task.setFileName("2");
    this.manager.addTask(task);
    ResourcesProviderHelper helper = new ResourcesProviderHelper(AccountUtils.getInstance().getBduss());
    // taskId is read after addTask, so the record uses whatever id addTask left on the task.
    helper.insertShareRecord(this.context, task.taskId, bucket, key, token);
    if (receiver != null){
      receiver.sendSuccess();
    }
  }
}
