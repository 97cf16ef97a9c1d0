/*
 * Local-broadcast receiver registered by PluginsBoxPresenter. When a video download success is
 * broadcast, it clears the video tile's new mark.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VideoDownloadReceiver extends BroadcastReceiver {

	private PluginsBoxFragment fragment;

	public VideoDownloadReceiver(PluginsBoxFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The mark is cleared only while the fragment is still attached to an activity; once it is
		// detached, broadcasts are ignored.
		if (fragment != null && fragment.getActivity() != null) {
			fragment.setVideoIsNotNew();
		}
	}

}
