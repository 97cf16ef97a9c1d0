/*
 * Reports the earlier task's id to the listener, then cancels that task through TaskManager; task
 * must be non-null, as its id is read unguarded.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;

/**
 * 回调当前任务后取消该任务
 */
public class RemoveTaskProcesser extends DownloadFileProcesser {
    private TransferTask task;
    
    public RemoveTaskProcesser(TransferTask anTask) {
        this.task = anTask;
    }

    @Override
    public void process() {
        if(listener != null){
            listener.onTaskReady(task.taskId);
        }
        TaskManager.getInstance().cancelTaskById(task.taskId);
    }
}
