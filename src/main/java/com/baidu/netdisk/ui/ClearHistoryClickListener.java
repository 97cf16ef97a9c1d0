/*
 * Handles a tap on the clear-history control by opening a two-button confirmation dialog built
 * from string resources. Confirming it goes through ClearHistoryDialogListener, which starts
 * ClearHistoryTask to wipe the records.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk_ss.R;

/**
 * 清除历史记录事件
 * 
 * 
 */
class ClearHistoryClickListener implements View.OnClickListener {
	final HistoryResourceActivity activity;

	ClearHistoryClickListener(HistoryResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DialogBuilder dialogBuilder = new DialogBuilder();
		dialogBuilder.showDialogFromResources(activity, R.string.clear_record,
				R.string.sure_clear_history_resource, R.string.clear,
				R.string.cancel);
		dialogBuilder.setListener(new ClearHistoryDialogListener(this));
	}
}
