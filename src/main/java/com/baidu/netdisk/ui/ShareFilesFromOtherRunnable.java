/*
 * Runs shareFilesFromOther on a thread that is given its own Looper, so code there can create
 * Handlers. loop() then blocks until that Looper quits.
 */
package com.baidu.netdisk.ui;

import android.content.Intent;
import android.os.Looper;

class ShareFilesFromOtherRunnable implements Runnable {
	final ReceiveShareFileActivity activity;
	final Intent intent;
	ShareFilesFromOtherRunnable(ReceiveShareFileActivity activity,
			Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	@Override
	public void run() {
		Looper.prepare();
		activity.shareFilesFromOther(intent);
		Looper.loop();
	}
}
