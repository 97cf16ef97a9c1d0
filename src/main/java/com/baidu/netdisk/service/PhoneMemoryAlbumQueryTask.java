/*
 * Runnable started on its own thread by StorageStateListener when phone memory reports mounted. It
 * waits 1000 ms before starting album backup; an interrupt during the wait skips the backup and
 * only logs the error.
 */
package com.baidu.netdisk.service;

import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * 手机存储空间不是真正可读可写的，延时1秒启动相册备份
 * 
 * 
 */
class PhoneMemoryAlbumQueryTask implements Runnable {
	final StorageStateListener listener;

	PhoneMemoryAlbumQueryTask(StorageStateListener stateListener) {
		listener = stateListener;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(1000);
			AlbumBackupRestoreManager.getInstance().startBackup();
			NetdiskLog.info("NetdiskService", "sdcard is ok but not really ok,query album");

		} catch (InterruptedException ue) {
			NetdiskLog.error("NetdiskService","",ue);
		}
	}
}
