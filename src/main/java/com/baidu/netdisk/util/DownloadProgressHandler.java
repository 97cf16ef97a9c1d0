/*
 * Handles messages from the video-plugin download on the handler's thread. Codes 0 and 1 show
 * install or update success toasts, 2 stores the total file length, and 3 turns a downloaded byte
 * count into a percentage. Percentages are always pushed as a local broadcast, and also as a
 * notification unless silent is set.
 */
package com.baidu.netdisk.util;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk_ss.R;

class DownloadProgressHandler extends WeakHandler<VideoPlayerPluginManager> {

	private boolean silent;
	/**
	 * Holds the total byte count from message 2; message 3 divides by it.
	 */
	private long fileLength = -1;
	private long lastUpdateTime = 0;  // 上次更新时间

	public DownloadProgressHandler(VideoPlayerPluginManager helper) {
		super(helper);
	}

	final void setSilent(boolean s) {
		silent = s;
	}

	@Override
	protected void onTargetMessage(VideoPlayerPluginManager helper, Message msg) {
		switch (msg.what) {
			case 0:
				ToastUtils.showToast(NetDiskApplication.instance, R.string.video_plugin_install_success);
				break;
			case 1:
				ToastUtils.showToast(NetDiskApplication.instance, R.string.video_plugin_update_success);
				break;
			case 2:
				fileLength = (Long) msg.obj;
				NetdiskLog.debug("DownloadApkHelper", "MSG_GET_FILE_LENGTH:" + fileLength);
				break;
			case 3:
				final long now = System.currentTimeMillis();
				// Bytes times 100 divided by the total, truncated: 500,000 of 2,000,000 bytes
				// gives 25.
				final int progress = (int) ((Long) msg.obj * 100 / fileLength);
				if (progress != 100 && (now - lastUpdateTime) <= 1000) {  //1s刷新1次，下载结束时立即更新1次
					break;
				}
				// silent only hides the notification; the throttle time and the broadcast below
				// still update.
				if(!silent){
					NotificationHelper.updatePluginDownloadProgress(NetDiskApplication.instance, helper.notificationInfo, progress);
				}
				lastUpdateTime = now;
				LocalBroadcastManager.getInstance(NetDiskApplication.getInstance())
						.sendBroadcast(new Intent(NetDiskApplication.instance.getPackageName() +
								".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS")
						.putExtra("EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS", progress));
				NetdiskLog.debug("DownloadApkHelper", "MSG_UPDATE_PROGRESS:" + progress + "%");
				break;
			default:
				break;
		}
	}

}
