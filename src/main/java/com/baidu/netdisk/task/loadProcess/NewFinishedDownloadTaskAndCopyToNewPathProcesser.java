/*
 * Handles a file whose earlier download is finished. If the earlier task's local path differs from
 * the cloud file's path, a new task is restored and the existing file is copied to the new task's
 * local path. The earlier task is left in place in that case. Otherwise the earlier task is
 * removed and a fresh download is added.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;

/**
 * 路径变了时，把文件复制到新路径
 */
public class NewFinishedDownloadTaskAndCopyToNewPathProcesser extends DownloadFileProcesser {

    private CloudFile fileInfo;

    private TransferTask task;

    public NewFinishedDownloadTaskAndCopyToNewPathProcesser(CloudFile anFileInfo,
                                                            TransferTask anTask) {
        this.fileInfo = anFileInfo;
        this.task = anTask;
    }

    @Override
    public void process() {
        String oldPath = task.getLocalFilePath();
        String desPath;
        String downloadPath = fileInfo.getRemoteFile().getPath();
        if (!PathUtils.isSamePath(oldPath, downloadPath)) {
            TransferTask newTask = TaskManager.getInstance().createTaskFromItem(
                    NetDiskApplication.instance, fileInfo);
            if (newTask != null) {
                TaskManager.getInstance().restoreTask(NetDiskApplication.instance, newTask);
                // The listener hears about the new task before the copy runs, so the file may not
                // yet be at desPath when onTaskReady fires.
                if (listener != null) {
                    listener.onTaskReady(newTask.taskId);
                }
                desPath = newTask.getLocalFilePath();
                PathUtils.copyFile(NetDiskApplication.instance, oldPath, desPath);
                NetdiskLog.v("NewFinishedDownloadTaskAndCopyToNewPathProcesser", "oldPath = " + oldPath
                        + " desPath = " + desPath);
            }
        } else {
            // 需要额外结束掉原任务
            TaskManager.getInstance().removeTask(task.taskId);
            TransferTask newTask = TaskManager.getInstance().createTaskFromItem(
                    NetDiskApplication.instance, fileInfo);
            // A null new task here means the earlier task was removed and nothing replaces it.
            if (newTask == null) {
                NetdiskLog.v("NewFinishedDownloadTaskAndCopyToNewPathProcesser", "task == null");
            } else {
                TaskManager.getInstance().addTask(newTask);
                if (listener != null) {
                    listener.onTaskReady(newTask.taskId);
                }
            }
        }
    }

}
