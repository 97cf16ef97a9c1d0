/*
 * Shows the share_overflow toast with duration 0 and finishes the receiving activity, the same
 * steps as ShareOverflowFinishTask.
 */
package com.baidu.netdisk.ui;

import android.widget.Toast;

import com.baidu.netdisk_ss.R;

class ShareOverflowToast implements Runnable {
	final ReceiveShareFileActivity activity;
	ShareOverflowToast(ReceiveShareFileActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
            Toast.makeText(activity, R.string.share_overflow, 0).show();
            activity.finish();
        }
}
