/*
 * Opens the offline-resources screen from the launcher: it counts the button press, hides the
 * title bar's favourite-button tag, then navigates to OfflineResourcesActivity.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk.ui.view.OfflineResourcesActivity;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;

class MyResourceClickListener implements View.OnClickListener {
	final ResourceLauncherActivity activity;
	MyResourceClickListener(ResourceLauncherActivity activity) {
		this.activity = activity;
	}
	public void onClick(View arg0) {
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_Btn_My_Resource");
		activity.mTitle.hideFavBtnTag();
		activity.navigate(OfflineResourcesActivity.class);		
	}
}
