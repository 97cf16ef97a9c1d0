/*
 * Builds an upload task from the source and target paths and adds it through
 * TaskManager.addUploadTask, without removing anything or calling the listener.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.UploadTask;

/**
 * 新建上传任务
 */
public class NewTaskProcesser extends DownloadFileProcesser {

    private String sourcePath;

    private String targetPath;

    public NewTaskProcesser(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public void process() {
        UploadTask uploadTask = new UploadTask(NetDiskApplication.instance, sourcePath,
                targetPath);
        TaskManager.getInstance().addUploadTask(NetDiskApplication.instance, uploadTask);
    }
}
