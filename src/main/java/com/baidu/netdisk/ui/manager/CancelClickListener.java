/*
 * Click handler for the confirm dialog's negative button. It calls onAccept on the builder's
 * current listener when one is set, then dismisses the dialog.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final DialogBuilder owner;
	final Dialog dialog;

	CancelClickListener(DialogBuilder owner, Dialog dialog) {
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
