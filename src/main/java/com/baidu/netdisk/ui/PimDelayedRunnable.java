/*
 * Replaces the PIM sync result tip with the formatted sync time, but only while the tip still
 * reads the success or failure text.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk_ss.R;

import java.util.Date;

class PimDelayedRunnable implements Runnable {
	final PimSettingsActivity activity;
	final Long time;
	PimDelayedRunnable(PimSettingsActivity activity,
			Long time) {
		this.activity = activity;
		this.time = time;
	}
	public void run() {
		String currentTips = activity.mPimSyncStateTips.getText().toString();			
		// If the tip has changed since this was posted, for example because a new sync started, it
		// is left alone.
		if (activity.getResources().getString(R.string.pim_sync_success_state_tips).equals(currentTips) ||
				activity.getResources().getString(R.string.pim_sync_fail_state_tips).equals(currentTips) ) {
			activity.mPimSyncStateTips.setText(activity.mDateFormat.format(new Date(time)));
		}
	}
}
