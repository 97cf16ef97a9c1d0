/*
 * Handles the verifier's result after a lock or MD5 list step has failed. When the network answers
 * 200, it retries that step on the controller. Any other result is sent to the controller's own
 * receiver as a state-1004 result.
 */
package com.baidu.netdisk.backup.albumbackup;

import android.os.Bundle;

import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.io.model.filesystem.Response;
import com.baidu.netdisk.listener.BaseHttpObserverListener;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * 处理网络检查的结果
 */
class NetworkCheckListener implements BaseHttpObserverListener {
    final AlbumBackupController controller;
    NetworkCheckListener(AlbumBackupController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(Response response) {
        NetdiskLog.info("AlbumBackupController", "checkNetWork:response:" + response.toString());
        
        if (response.errno == 200) {
            // The action codes 1 and 2 are the ones passed to signalNetworkProcess; any other code
            // does nothing.
            switch (response.action) {
            // getlock
                case 1:
                    NetdiskLog.info("AlbumBackupController", "getlock failed but network is ok");
                    controller.retryGetLock();
                    break;
                // getmd5list
                case 2:
                    NetdiskLog.info("AlbumBackupController", "getmd5list failed but network is ok");
                    controller.retryGetMd5List();
                    break;
                default:
                    break;
            }
            return;
        }
        Bundle extra = new Bundle();
        BackupInfo info = new BackupInfo(5);
        info.setState(1004);
        extra.putParcelable("com.baidu.netdisk.EXTRA_RESULT", info);
        // Going through resultReceiver sets the controller's backupState to 1004 and notifies its
        // callback on the receiver's handler thread, the same path a service result takes.
        controller.resultReceiver.send(2, extra);
    }
}
