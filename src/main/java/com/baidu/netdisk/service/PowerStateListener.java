/*
 * Starts album backup each time power becomes adequate. A power shortage is only logged, so
 * nothing here stops a backup that is already running.
 */
package com.baidu.netdisk.service;

import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.listener.PowerListener;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * Battery change listener.
 * 
 * 
 */
class PowerStateListener implements PowerListener {

	final NetdiskService service;

	PowerStateListener(NetdiskService netdiskService) {
		service = netdiskService;
	}

	@Override
	public void powerAdequated() {
		NetdiskLog.verbose("NetdiskService","powerAdequated");
            AlbumBackupRestoreManager.getInstance().startBackup();
	}

	@Override
	public void powerLacked() {
		NetdiskLog.verbose("NetdiskService","powerLacked");
	}

}
