/*
 * Confirm button of the image pager's delete dialog: it has the activity send the delete request
 * for the file, then closes the dialog.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * 确认删除事件
 * 
 * 
 */
class DeleteFileClickListener implements View.OnClickListener {
	final ImagePagerActivity activity;

	DeleteFileClickListener(ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NetdiskLog.info("ImagePagerActivity", "DelFile::bnOK::sendRequestDelFile::");
		activity.sendRequestDelFile();
		activity.mDelDialog.dismiss();
	}
}
