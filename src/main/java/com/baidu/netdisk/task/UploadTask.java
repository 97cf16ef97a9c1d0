/*
 * A TransferTask for uploads that installs an UploadTransmitter in prepare() and keeps a Context
 * for later use. doTransfer reports activity according to taskType and starts the transmitter.
 * doCancel pauses it as a user pause. doStart counts a user-cancel statistic when the current code
 * is 104, then calls the transmitter's onRemove.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.database.Cursor;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.task.transmit.UploadTransmitter;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

public class UploadTask extends TransferTask{
  public UploadTask(Context context, String localPath, String remotePath) {
    super(localPath, remotePath);
    this.taskType = 0;
    this.context = context;
  }

 private Context context;

  public UploadTask(Context context, Cursor cursor) {
    super(cursor);
    this.taskType = 0;
    this.context = context;
  }

  @Override
  protected void prepare() {
    this.transmitter = new UploadTransmitter(this);
  }

  @Override
  protected void doTransfer() {
    NetdiskLog.a("UploadTask", "UploadTask performStart  taskName = " + taskName);
    // Type 0, which both constructors set, counts as a background transfer. Types 2 and 3, as
    // BackupTask may set, count as album backup and also call createTaskType9IfNeeded with the
    // stored context.
    if (taskType == 0) {
      DailyActiveManager.reportBackgroundTransfer();
    } else if(taskType == 2 || taskType == 3){
        DailyActiveManager.reportBackgroundAlbumBackup();
        FileSystemServiceHelper.createTaskType9IfNeeded(context, null);
    }
    this.transmitter.start();
  }

  @Override
  protected void doCancel() {
    NetdiskLog.a("UploadTask", "UploadTask performPause  taskName = " + taskName);
    if(this.transmitter != null) {
      this.transmitter.pauseByUser();
    }
  }

  @Override
  protected void doStart() {
    NetdiskLog.a("UploadTask", "UploadTask performPause  taskName = " + taskName);
    if(getCurrentState().getState() == 104) {
      NetdiskStatisticsLog.addCount("upload_failed_user_cancel");
    }
    if(this.transmitter != null) {
      this.transmitter.onRemove();
    }
  }
}
