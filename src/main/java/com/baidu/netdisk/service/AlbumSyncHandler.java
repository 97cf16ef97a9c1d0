/*
 * Turns album messages into service actions. Codes 1 and 2 start a backup through the service, but
 * only while photo or video auto backup is on. Code 3 counts a statistics event and shows the
 * album sync notification. The service is held weakly, so queued messages never keep a destroyed
 * service alive. Once the service is collected, each message is logged and dropped.
 */
package com.baidu.netdisk.service;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NotificationHelper;

import java.lang.ref.WeakReference;

class AlbumSyncHandler extends Handler {
    private WeakReference<NetdiskService> serviceRef;

    public AlbumSyncHandler(NetdiskService dest) {
        serviceRef = new WeakReference<NetdiskService>(dest);
    }

    @Override
    public void handleMessage(Message msg) {
        NetdiskService dest = serviceRef.get();
        if (dest == null) {
            NetdiskLog.error("NetdiskService", "service is null");
            return;
        }

        switch (msg.what) {
            case 1: {
                if (NetDiskUtils.isPhotoAutoBackupOn()) {
                    dest.onAlbumCountChanged();
                }
                break;
            }
            case 2: {
                if (NetDiskUtils.isVideoAutoBackupOn()) {
                    dest.onAlbumCountChanged();
                }
                break;
            }

            case 3: {
                NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Album_Sync_Notification_Show");
                // Uses the application context rather than the service to show the notification.
                NotificationHelper.showAlbumSyncNotify(NetDiskApplication.getInstance());
                break;
            }
        }
        super.handleMessage(msg);
    }
}
