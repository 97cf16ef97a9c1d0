/*
 * Replaces an earlier download with a fresh one for the same cloud file. The earlier task is
 * removed from TaskManager first; then a new task is built and added, and the listener gets the
 * new id. If createTaskFromItem returns null, the earlier task stays removed and the listener is
 * not called.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * 移除原下载任务，然后新建下载任务覆盖
 */
public class DownloadAndCoverProcesser extends DownloadFileProcesser {

    private CloudFile fileInfo;

    private TransferTask task;

    public DownloadAndCoverProcesser(CloudFile anFileInfo, TransferTask anTask) {
        this.fileInfo = anFileInfo;
        this.task = anTask;
    }

    @Override
    public void process() {
        TaskManager.getInstance().removeTask(task.taskId);

        TransferTask newTask = TaskManager.getInstance().createTaskFromItem(
                NetDiskApplication.instance, fileInfo);
        if (newTask == null) {
            NetdiskLog.v("DownloadAndCoverProcesser", "task == null");
        } else {
            TaskManager.getInstance().addTask(newTask);
            if (listener != null) {
                listener.onTaskReady(newTask.taskId);
            }
        }
    }

}
