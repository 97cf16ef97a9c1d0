/*
 * Presenter that turns backup progress from three sources into running or finished states on an
 * IPluginsBoxView: SMS task results, album backup callbacks and contact-sync notifications.
 * registerListeners adds the presenter to the three shared managers, and unregisterListeners
 * removes it from each and drops the video receiver if one was registered, so the two calls belong
 * in pairs. It also reads the auto-backup settings, checks whether the video player plugin is
 * installed, and can listen for a local broadcast saying a video plugin download finished.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.logic.ContactSyncLogic;
import com.baidu.netdisk.logic.LogicParams;
import com.baidu.netdisk.logic.Observer;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger.ISmsBackupCallback;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.DeviceUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;

public class PluginsBoxPresenter implements IBackupCallback, Observer,
        ISmsBackupCallback {

	private IPluginsBoxView view;
	/**
	 * Stays null until registerVideoReceiver runs; once set, it keeps that method from registering
	 * a second receiver.
	 */
	private VideoDownloadReceiver videoReceiver;

	public PluginsBoxPresenter(IPluginsBoxView view) {
		this.view = view;
	}

	public void registerListeners() {
        SmsTaskManger.getInstance().addCallback((ISmsBackupCallback) this);
		AlbumBackupRestoreManager.getInstance().addCallback(this);
		// 10001: 备份完成, 10000: 备份开始, 10004: 恢复完成
		ContactSyncLogic.getInstance().registerObserver(this,
				10001,
				10000,
				10004);
	}

	public void unregisterListeners() {
        SmsTaskManger.getInstance().removeCallback((ISmsBackupCallback) this);
		AlbumBackupRestoreManager.getInstance().removeCallback(this);
		ContactSyncLogic.getInstance().unregisterObserver(this);
		// Checked because a receiver exists only after registerVideoReceiver has been called.
		if (videoReceiver != null) {
			LocalBroadcastManager.getInstance(view.getContext().getApplicationContext())
					.unregisterReceiver(videoReceiver);
		}
	}

	/**
	 * True when either video or photo auto backup is on; each setting counts as off when it is
	 * unset.
	 */
	public boolean isAutoBackupEnabled() {
		return ConfigStore2.getBoolean("video_auto_backup",
				false)
				|| ConfigStore2.getBoolean("photo_auto_backup",
						false);
	}

	public boolean isBackupAllowed() {
		// The answer depends only on whether the video player plugin is installed for the view's
		// context.
		return VideoPlayerPluginManager.getInstance().isPluginInstalled(view.getContext());
	}

	@Override
	public void onNotify(LogicParams params) {
		// Notifications from any other subject are ignored, as are types other than the three
		// registered ones.
		if (params.subject instanceof ContactSyncLogic) {
			switch (params.type) {
			case 10001:
				// A finished backup reports its outcome under "success"; both outcomes end the
				// running state on the view.
				if (params.getBoolean("success"))
					onPimSucceeded();
				else
					onPimFailed();
				break;
			case 10000:
				onPimStarted();
				break;
			case 10004:
				// A finished restore ends the running state the same way a successful backup does.
				onPimSucceeded();
				break;
			}
		}
	}

	private void onPimFailed() {
		view.setPimRunningEnd();
	}

	private void onPimSucceeded() {
		view.setPimRunningEnd();
	}

	private void onPimStarted() {
		view.setPimIsRunning();
	}

	public void updateAlbumBackupState() {
		boolean isAutoBackOn = false;
		isAutoBackOn = ConfigStore2.getBoolean(
				"video_auto_backup", false)
				|| ConfigStore2
						.getBoolean("photo_auto_backup", false);

		// First check: an auto-backup setting is on and the album manager reports video running.
		if (isAutoBackOn && AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
			view.setAlbumBackIsRunning();
		}

		// Second check: the stored album owner is the current account, the manager is running, and
		// DeviceUtils reports photo or video auto backup on. Either check alone marks the view
		// running; nothing here marks it ended.
		String albumOwner = ConfigStore.getString("album_owner", (String) null);
		boolean isCurrentAccount = AccountUtils.getInstance()
				.isCurrentAccount(albumOwner);
		if (isCurrentAccount && AlbumBackupRestoreManager.getInstance().isVideoRunning()
				&& (DeviceUtils.isPhotoAutoBackupOn() || DeviceUtils.isVideoAutoBackupOn())) {
			view.setAlbumBackIsRunning();
		}
	}

	/**
	 * Listens on the app-level LocalBroadcastManager for this package's video download success
	 * action. The receiver is registered once and dropped by unregisterListeners.
	 */
	public void registerVideoReceiver(PluginsBoxFragment fragment) {
		if (videoReceiver != null) {
			return;
		}
		videoReceiver = new VideoDownloadReceiver(fragment);
		// The action is the app's package name plus a fixed suffix; for package "a.b" it is
		// "a.b.ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS".
		LocalBroadcastManager.getInstance(
				view.getContext().getApplicationContext()).registerReceiver(
				videoReceiver,
				new IntentFilter(view.getContext().getPackageName()
						+ ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS"));
	}

	@Override
	public void onResult(int state) {
		// SMS state 104 marks the view running; 101 and 106 end it; any other state leaves the
		// view unchanged.
		if (state == 104) {
			view.setSMSIsRunning();
		} else if (state == 101
				|| state == 106) {
			view.setSMSRunningEnd();
		}
	}

	@Override
	public void onBackupCallback(BackupInfo entry) {
		// Type 5 ends and type 6 starts the album running state; other types are ignored.
		switch (entry.getType()) {
		case 5:
			NetdiskLog.debug("PluginsBoxPresenter","备份完成");
			view.setAlbumBackRunningEnd();
			break;
		case 6:
			NetdiskLog.debug("PluginsBoxPresenter","备份开始");
			view.setAlbumBackIsRunning();
			break;
		}

	}
}
