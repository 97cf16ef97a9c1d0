/*
 * Shows the share_overflow toast briefly and finishes the activity. It must run on a thread with a
 * Looper, such as the main thread.
 */
package com.baidu.netdisk.ui;

import android.widget.Toast;

import com.baidu.netdisk_ss.R;

class ShareOverflowFinishTask implements Runnable {
	
	final ReceiveShareFileActivity activity;
	ShareOverflowFinishTask(ReceiveShareFileActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
                Toast.makeText(activity, R.string.share_overflow, Toast.LENGTH_SHORT)
                        .show();
                activity.finish();
            }
}
