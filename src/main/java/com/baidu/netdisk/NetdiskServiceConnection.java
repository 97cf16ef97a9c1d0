/*
 * Binding callback for the application's service. On connect it stores the service in
 * application.netdiskService when the binder is a LocalBinder and leaves the field unchanged for
 * any other binder. On disconnect it clears the field to null.
 */
package com.baidu.netdisk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.netdisk.service.LocalBinder;
import com.baidu.netdisk.util.NetdiskLog;

class NetdiskServiceConnection implements ServiceConnection {
    final NetDiskApplication application;

    NetdiskServiceConnection(NetDiskApplication application) {
        this.application = application;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        NetdiskLog.debug("NetDiskApplication",
                     "connected   service:" + service + ",className:" + className);
        if (service instanceof LocalBinder) {
            application.netdiskService = ((LocalBinder) service).getService();
            NetdiskLog.debug("NetDiskApplication", "connected   service");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        application.netdiskService = null;
        NetdiskLog.debug("NetDiskApplication", "disconnected   service:" + arg0);
    }
}
