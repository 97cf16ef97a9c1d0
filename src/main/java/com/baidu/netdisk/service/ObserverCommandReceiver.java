/*
 * Maps six broadcast actions onto NetdiskService calls that register or unregister the contact
 * (PIM), SMS and album observers, logging each one. Any other action is ignored. The receiver only
 * forwards calls to the service passed in, so it acts on whatever state that service holds.
 */
package com.baidu.netdisk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * Broadcast intent receiver when service is running.
 * 
 */
class ObserverCommandReceiver extends BroadcastReceiver {

	final NetdiskService service;

	ObserverCommandReceiver(NetdiskService netdiskService) {
		super();
		service = netdiskService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction may return null. Comparing with the literal on the left handles that without
		// throwing, and a null action simply matches no branch.
		String action = intent.getAction();
		// 注册pim监听
		if ("com.baidu.netdisk.ACTION_REGISTER_PIM_OBSERVER".equals(action)) {
			NetdiskLog.info("NetdiskService", "register pim observer");
			service.registerContactObserver();
		}

		// 注销pim监听
		else if ("com.baidu.netdisk.ACTION_UNREGISTER_PIM_OBSERVER".equals(action)) {
			NetdiskLog.info("NetdiskService", "unregister pim observer");
			service.unregisterContactObserver();
		}

		// 注册短信监听
		else if ("com.baidu.netdisk.ACTION_REGISTER_SMS_OBSERVER"
				.equals(action)) {
			NetdiskLog.info("NetdiskService", "register sms observer");
			service.registerSmsObservers();
		}

		// 注销短信监听
		else if ("com.baidu.netdisk.ACTION_UNREGISTER_SMS_OBSERVER"
				.equals(action)) {
			NetdiskLog.info("NetdiskService", "unregister sms observer");
			service.unregisterSmsObservers();
		}

		// 注册相册监听
		else if ("com.baidu.netdisk.ACTION_REGISTER_ALBUM_OBSERVER"
				.equals(action)) {
			NetdiskLog.info("NetdiskService", "register album observer");
			service.registerAlbumBackup();
		}

		// 注销相册监听
		else if ("com.baidu.netdisk.ACTION_UNREGISTER_ALBUM_OBSERVER"
				.equals(action)) {
			NetdiskLog.info("NetdiskService", "unregister album observer");
			service.unregisterAlbumBackup();
		}
	}
}
