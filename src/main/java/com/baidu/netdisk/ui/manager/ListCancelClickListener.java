/*
 * Negative-button handler for list dialogs. It calls onAccept on the builder's listener when one
 * is set, then dismisses the dialog.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Dialog;
import android.view.View;

class ListCancelClickListener implements View.OnClickListener {
	final DialogBuilder owner;
	final Dialog dialog;

	ListCancelClickListener(DialogBuilder owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			owner.listener.onAccept();
		}
		dialog.dismiss();
	}
}
