/*
 * Background cleanup for OpenFileDialog. It pauses the dialog's task, then deletes the file at
 * downloadFilePath only if the task does not report a paused state afterwards. With no task, it
 * does nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.task.TaskStatePaused;
import com.baidu.netdisk.util.NetdiskLog;

class RemoveCacheFileTask implements Runnable {
	final OpenFileDialog dialog;

	RemoveCacheFileTask(OpenFileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		NetdiskLog.debug("OpenFileDialog", "thread task start");
		
		if (dialog.mTask == null) {
		    return;
		}
		
		// 删除前需要先暂停任务
		dialog.mTask.pause();
		
		// 判断任务是否暂停
		boolean taskState = dialog.mTask.getCurrentState() instanceof TaskStatePaused;
		
		// 暂停的任务不删除
		if(!taskState){
			// 移除任务
		    OpenFileDialog.removeCacheFile(dialog.downloadFilePath);
		}
		
		NetdiskLog.debug("OpenFileDialog", "thread task end");
	}
}
