/*
 * Handles the OK button of CreateFolderHelper error dialogs: it clears the shared static
 * isErrorShown flag so a later error can show, then dismisses the dialog.
 */
package com.baidu.netdisk.util;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnClickListener {
	
	final CreateFolderHelper helper;
	
	AlertDismissListener(CreateFolderHelper helper){
		this.helper = helper;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		CreateFolderHelper.isErrorShown = false;
		dialog.dismiss();
	}
}
