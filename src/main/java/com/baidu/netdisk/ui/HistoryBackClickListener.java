/*
 * Routes a tap on the history screen's back control to the activity's normal back handling.
 */
package com.baidu.netdisk.ui;

import android.view.View;

/**
 * 返回事件
 * 
 * 
 */
class HistoryBackClickListener implements View.OnClickListener {
	final HistoryResourceActivity activity;

	HistoryBackClickListener(HistoryResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
