/*
 * Dialog callback for the clear-history prompt. Confirming starts a ClearHistoryTask with command
 * 100, the only command that task acts on, and cancelling does nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

class ClearHistoryDialogListener implements DialogCtrListener {
	final ClearHistoryClickListener clearHistoryClickListener;

	ClearHistoryDialogListener(ClearHistoryClickListener clearHistoryClickListener) {
		this.clearHistoryClickListener = clearHistoryClickListener;
	}

	@Override
	public void onConfirm() {
		new ClearHistoryTask(clearHistoryClickListener.activity).execute(100);
	}

	@Override
	public void onCancel() {
	}
}
