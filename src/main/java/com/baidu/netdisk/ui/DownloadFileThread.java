/*
 * Runs off the UI thread to prepare a download for OpenFileDialog. It builds the target path from
 * the default directory and the file name. Only if that path is writable does it create the task,
 * post message 400 so the dialog's handler starts polling progress, and then start the task. If
 * the path is not writable, it returns without creating a task or sending a message.
 */
package com.baidu.netdisk.ui;

import android.content.Context;

import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.SettingUtils;

class DownloadFileThread extends Thread {
	final Context context;
	final String fileName;
	final long fileSize;

	final OpenFileDialog dialog;
	DownloadFileThread(OpenFileDialog dialog, Context context, String fileName, long fileSize) {
			this.dialog = dialog;
			this.context = context;
			this.fileName = fileName;
			this.fileSize = fileSize;
	}

	@Override
	public void run() {
			String downloadDir = SettingUtils.getDefaultDirectory(context);
			// The file name is appended directly to the directory, with no separator added between
			// them.
			dialog.downloadFilePath = downloadDir + fileName;
			if(PathUtils.isPathWritable(dialog.downloadFilePath)){
				dialog.mTask = new DownloadTask(dialog.downloadFilePath, fileName, fileSize);
				dialog.mTask.setPaused(true);
				dialog.mProgressHandler.sendEmptyMessage(400);
				NetdiskLog.debug("OpenFileDialog","send message: 400");
				// 开启downloadTask
				dialog.mTask.start();
			}
	}
}
