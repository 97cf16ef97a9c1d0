/*
 * Reports the earlier task's id when both a listener and a task exist, then makes TaskManager
 * refresh its task queues; a null task is allowed.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;

/**
 * 回调当前任务并刷新任务队列
 */
public class RemoveAllTasksProcesser extends DownloadFileProcesser {

	private TransferTask task;
	
	public RemoveAllTasksProcesser(TransferTask task) {
		this.task = task;
	}
	
	@Override
	public void process() {
		if(listener != null && task != null){
			listener.onTaskReady(task.taskId);
		}
		TaskManager.getInstance().refreshTaskQueues();
	}
	
}
