/*
 * Hands the running NetdiskService to in-process clients that bind to it; NetdiskService.onBind
 * builds one for each bind.
 */
package com.baidu.netdisk.service;

import android.os.Binder;

import com.baidu.netdisk.util.NetdiskLog;

public class LocalBinder extends Binder {
    final NetdiskService service;

    public LocalBinder(NetdiskService service) {
        this.service = service;
    }

    public NetdiskService getService() {
        NetdiskLog.info("NetdiskService","local bind");
        return service;
    }
}
