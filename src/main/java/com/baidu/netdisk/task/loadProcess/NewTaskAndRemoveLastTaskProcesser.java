/*
 * Removes the earlier task by id, then builds an upload task from the source and target paths and
 * adds it with addUploadTask; the listener is not called. task must be non-null, as its id is read
 * unguarded.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.task.UploadTask;

/**
 * 移除原任务后新建上传任务
 */
public class NewTaskAndRemoveLastTaskProcesser extends DownloadFileProcesser {

    private String sourcePath;

    private String targetPath;
    
    private TransferTask task;
    
    public NewTaskAndRemoveLastTaskProcesser(String sourcePath, String targetPath, TransferTask task) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.task = task;
    }

    @Override
    public void process() {
        TaskManager.getInstance().removeTask(task.taskId);
        UploadTask uploadTask = new UploadTask(NetDiskApplication.instance, sourcePath,
                targetPath);
        TaskManager.getInstance().addUploadTask(NetDiskApplication.instance, uploadTask);
    }
}
