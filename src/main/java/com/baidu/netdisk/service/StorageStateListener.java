/*
 * Responds to storage changes by refreshing the transfer queues and restarting album backup after
 * a one-second delay on a new thread. It cancels backup when no storage is available. Both
 * callbacks test only the external storage state, so both react to MEDIA_MOUNTED the same way.
 * Only the SD card path also starts a local file scan.
 */
package com.baidu.netdisk.service;

import android.os.Environment;

import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.pickfile.StorageStatusMonitor.StateChangeListener;
import com.baidu.netdisk.provider.localfile.LocalFileScanner;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.storage.DeviceStorageManager;

/**
 * Storage change observer.
 * 
 */
class StorageStateListener implements StateChangeListener
{
    final NetdiskService service;
    
    StorageStateListener(NetdiskService netdiskService)
    {
        service = netdiskService;
    }

    @Override
    public void onSdCardStateChanged()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            NetdiskLog.info("NetdiskService", "onSDCardStateChanged  Environment.MEDIA_MOUNTED");
            TaskManager.getInstance().refreshTaskQueues();
            // Only the SD card callback rescans local files. The phone-memory callback skips the
            // scan even when the same mounted state is seen.
            LocalFileScanner.getInstance().startScan(service);
            (new Thread(new SdCardAlbumQueryTask(this))).start();
        } else if (DeviceStorageManager.getInstance().isPrimaryStorageAvailable() || DeviceStorageManager.getInstance().isSecondaryStorageAvailable()) {

        } else {
            // Reached only when external storage is not mounted and neither primary nor secondary
            // storage is available. If either one is available, nothing is done and a running
            // backup continues.
            AlbumBackupRestoreManager.getInstance().cancelBackup();
        }
    }

    @Override
    public void onPhoneMemoryStateChanged()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            NetdiskLog.info("NetdiskService", " onPhoneMemoryStateChanged  Environment.MEDIA_MOUNTED");
            TaskManager.getInstance().refreshTaskQueues();
            (new Thread(new PhoneMemoryAlbumQueryTask(this))).start();
        } else {
        	// Unlike the SD card path, exceptions from the storage checks are caught and logged
        	// here, which leaves any running backup untouched.
        	try{
        		if (DeviceStorageManager.getInstance().isPrimaryStorageAvailable() || DeviceStorageManager.getInstance().isSecondaryStorageAvailable()) {

                } else {
                    AlbumBackupRestoreManager.getInstance().cancelBackup();
                }
        	}catch (Exception e){
        		NetdiskLog.error("NetdiskService","",e);
        	}
            
        }
    }



}
