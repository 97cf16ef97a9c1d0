/*
 * Dialog-builder callback that sends the activity's delete request and closes its delete dialog on
 * confirm; cancel does nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

class DeleteFileDialogListener implements DialogCtrListener {
	final ImagePagerActivity activity;

	DeleteFileDialogListener(ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.sendRequestDelFile();
		activity.mDelDialog.dismiss();
	}

	@Override
	public void onCancel() {
	}
}
