/*
 * Moves the existing local file aside with PathUtils.renameBackupFile. Only if that succeeds does
 * it remove the earlier task, add a fresh download for the cloud file and report the new id to the
 * listener.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.SettingUtils;

/**
 * 重命名备份文件成功后，移除原下载任务并新建下载任务
 */
public class NewDownloadTaskAndRemoveLastTaskAndRenameBackupProcesser extends
    DownloadFileProcesser {

    private CloudFile fileInfo;

    private TransferTask task;

    public NewDownloadTaskAndRemoveLastTaskAndRenameBackupProcesser(CloudFile anFileInfo,
                                                                    TransferTask anTask) {
        this.fileInfo = anFileInfo;
        this.task = anTask;
    }

    @Override
    public void process() {
        // The local copy is looked for at the default directory plus the server path; if the
        // rename fails, the earlier task stays and the listener is never called.
        String filePath = SettingUtils.getDefaultDirectory(NetDiskApplication.getInstance())
                + fileInfo.getServerPath();
        if (PathUtils.renameBackupFile(filePath)) {
            TaskManager.getInstance().removeTask(task.taskId);
            TransferTask newTask = TaskManager.getInstance().createTaskFromItem(
                    NetDiskApplication.instance, fileInfo);
            // If no new task is built, the earlier task is already gone and only a log line
            // remains.
            if (newTask == null) {
                NetdiskLog.v("NewDownloadTaskAndRemoveLastTaskAndRenameBackupProcesser",
                            "task == null");
            } else {
                TaskManager.getInstance().addTask(newTask);
                if (listener != null) {
                    listener.onTaskReady(newTask.taskId);
                }
            }
        }
    }
}
