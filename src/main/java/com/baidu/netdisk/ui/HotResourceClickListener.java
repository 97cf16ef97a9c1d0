/*
 * Handles a tap on a hot-resource item: it counts the click in statistics, then opens
 * WapResourceAcitivty with a bundle built from the title and URL captured when this listener was
 * created.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk.ui.view.WapResourceAcitivty;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

class HotResourceClickListener implements View.OnClickListener {
	final ResourceLauncherActivity activity;
	final String title;
	final String url;
	HotResourceClickListener(ResourceLauncherActivity activity,String title,String url) {
		this.activity = activity;
		this.title = title;
		this.url = url;
	}
	public void onClick(View arg0) {
		NetdiskStatisticsLog.addCount("HotResource_Click");
		activity.navigate(WapResourceAcitivty.class, WapResourceAcitivty.createBundle(title, url));
		
	}
}
