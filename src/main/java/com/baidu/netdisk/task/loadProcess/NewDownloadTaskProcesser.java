/*
 * Builds a download task for the cloud file, adds it to TaskManager and reports its id to the
 * listener if one is set. When createTaskFromItem returns null, only a log line is written.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * 普通 不冲突
 */
public class NewDownloadTaskProcesser extends DownloadFileProcesser {

    private CloudFile fileInfo;

    public NewDownloadTaskProcesser(CloudFile anFileInfo) {
        this.fileInfo = anFileInfo;
    }

    @Override
    public void process() {
        TransferTask task = TaskManager.getInstance().createTaskFromItem(
                NetDiskApplication.instance, fileInfo);
        if (task == null) {
            NetdiskLog.v("NewDownloadTaskProcesser", "task == null");
        } else {
            TaskManager.getInstance().addTask(task);
            if (listener != null) {
                listener.onTaskReady(task.taskId);
            }
        }
    }

}
