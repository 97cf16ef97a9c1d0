/*
 * Closes the image pager's delete-confirmation dialog without sending any delete request.
 */
package com.baidu.netdisk.ui;

import android.view.View;

/**
 * 取消删除事件
 * 
 * 
 */
class CancelDeleteClickListener implements View.OnClickListener {
	final ImagePagerActivity activity;

	CancelDeleteClickListener(ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mDelDialog.dismiss();
	}
}
