/*
 * Creates the dialog's download task on a worker thread, targeting its download path. It marks the
 * task paused, attaches the full MD5, starts progress polling with message 400, and only then
 * starts the task.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.util.NetdiskLog;

class ImagePreviewDownloadThread extends Thread {
	private final String remotePath;
	private final long fileSize;
    final ImagePreviewActivityOriginalDialog dialog;

	ImagePreviewDownloadThread(ImagePreviewActivityOriginalDialog dialog, String remotePath, long fileSize) {
		super();
        this.dialog = dialog;
		this.remotePath = remotePath;
		this.fileSize = fileSize;
	}

	@Override
    public void run() {
    	dialog.mTask = new DownloadTask(dialog.downloadFilePath, remotePath, fileSize);
    	dialog.mTask.setPaused(true);
    	dialog.mTask.extraInfo = dialog.fullMd5;
    	// mTask is assigned before 400 is sent, so the handler finds a task when it polls.
    	dialog.mProgressHandler.sendEmptyMessage(400);
    	NetdiskLog.i("ImagePreviewActivityOriginalDialog", "send message: 400");
    	dialog.mTask.start();
    }
}
