/*
 * Refreshes the backup lock for one account on each timer run, passing the device id, the fixed
 * name netdisk and 0 to the service's lockClient. Failures go back to the service's error handlers
 * tagged with the refresh-lock action, together with the receiver and bduss given at construction.
 */
package com.baidu.netdisk.service;

import android.os.ResultReceiver;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.IOException;
import java.util.TimerTask;

class RefreshLockTask extends TimerTask {

    private BackupService service;
    private ResultReceiver receiver;
    private String bduss;

    public RefreshLockTask(BackupService service, ResultReceiver receiver,
            String bduss) {
        this.service = service;
        this.receiver = receiver;
        this.bduss = bduss;
    }

    @Override
    public void run() {

        // A null service makes the run do nothing; exceptions other than IOException and
        // RemoteException are not caught here.
        if (service != null) {
            String deviceId = NetDiskUtils
                    .getDeviceId(NetDiskApplication.getInstance());
            try {
                service.lockClient.refreshLock2(bduss, "netdisk",
                        deviceId, 0);
            } catch (IOException e) {
                NetdiskLog.w("BackupTaskService", "", e);
                service.handleIOException(receiver,
                        "com.baidu.netdisk.ACTION_REFRESH_LOCK", bduss);
            } catch (RemoteException e) {
                NetdiskLog.w("BackupTaskService", "", e);
                service.handleRemoteException(e,
                        "com.baidu.netdisk.ACTION_REFRESH_LOCK", receiver, bduss);
            }
        }

    }

}
