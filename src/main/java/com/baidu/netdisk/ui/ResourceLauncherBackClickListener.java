/*
 * Forwards a back-button click in the resource launcher to the activity's onBackClicked.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class ResourceLauncherBackClickListener implements View.OnClickListener {
	final ResourceLauncherActivity activity;
	ResourceLauncherBackClickListener(ResourceLauncherActivity activity) {
		this.activity = activity;
	}
	public void onClick(View arg0) {
		activity.onBackClicked();
		
	}
}
