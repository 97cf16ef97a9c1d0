/*
 * Builds an upload task from the source and target paths and passes it to
 * TaskManager.restoreUploadTask rather than addUploadTask; no listener callback is made.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.UploadTask;

/**
 * 恢复一个上传任务
 */
public class NewTaskAddProcesser extends DownloadFileProcesser {

	private String sourcePath;
	private String targetPath;
	
	public NewTaskAddProcesser(String sourcePath , String targetPath) {
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}
	
	@Override
	public void process() {
		UploadTask uploadTask = new UploadTask(NetDiskApplication.instance, sourcePath, targetPath);
		TaskManager.getInstance().restoreUploadTask(NetDiskApplication.instance, uploadTask);
	}
}
