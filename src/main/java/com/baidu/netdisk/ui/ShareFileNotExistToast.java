/*
 * Shows the share_file_not_exist toast, then finishes the receiving activity; the toast remains
 * visible after the activity closes.
 */
package com.baidu.netdisk.ui;

import android.widget.Toast;

import com.baidu.netdisk_ss.R;

class ShareFileNotExistToast implements Runnable {
	final ReceiveShareFileActivity activity;
	ShareFileNotExistToast(ReceiveShareFileActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		Toast.makeText(activity, R.string.share_file_not_exist,
				0).show();
		activity.finish();
	}
}
