/*
 * Moves the existing local file aside with PathUtils.renameBackupFile and, only if that succeeds,
 * adds a new download task for the cloud file and reports its id. No task is removed.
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
 * 重命名备份文件成功后新建下载任务
 */
public class NewDownloadTaskAndRenameBackupProcesser extends DownloadFileProcesser {

    private CloudFile fileInfo;

    public NewDownloadTaskAndRenameBackupProcesser(CloudFile anFileInfo) {
        this.fileInfo = anFileInfo;
    }

    @Override
    public void process() {
        // The path is the default directory plus the server path; a failed rename means no task is
        // created and the listener is never called.
        String filePath = SettingUtils.getDefaultDirectory(NetDiskApplication.getInstance())
                + fileInfo.getServerPath();
        if (PathUtils.renameBackupFile(filePath)) {
            TransferTask newTask = TaskManager.getInstance().createTaskFromItem(
                    NetDiskApplication.instance, fileInfo);
            if (newTask == null) {
                NetdiskLog.v("NewDownloadTaskAndRenameBackupProcesser", "task == null");
            } else {
                TaskManager.getInstance().addTask(newTask);
                if (listener != null) {
                    listener.onTaskReady(newTask.taskId);
                }
            }
        }
    }

}
