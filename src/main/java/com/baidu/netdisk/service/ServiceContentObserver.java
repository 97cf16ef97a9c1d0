/*
 * Content observer whose onChange only logs selfChange. Its callbacks are delivered on the Handler
 * passed to the constructor.
 */
package com.baidu.netdisk.service;

import android.database.ContentObserver;
import android.os.Handler;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * Content observer helps to listen database's change.
 * 
 */
class ServiceContentObserver extends ContentObserver {
	final NetdiskService service;

	public ServiceContentObserver(NetdiskService netdiskService, Handler handler) {
		super(handler);
		service = netdiskService;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		NetdiskLog.verbose("NetdiskService", "onChange: " + selfChange);
	}

}
