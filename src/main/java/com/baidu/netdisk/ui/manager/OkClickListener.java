/*
 * Positive-button handler for every dialog DialogBuilder creates. It calls onReject on the
 * builder's listener when one is set, then dismisses the dialog.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Dialog;
import android.view.View;

class OkClickListener implements View.OnClickListener {
	final DialogBuilder owner;
	final Dialog dialog;
	
	OkClickListener(DialogBuilder owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			owner.listener.onReject();
		}
		dialog.dismiss();
	}
}
