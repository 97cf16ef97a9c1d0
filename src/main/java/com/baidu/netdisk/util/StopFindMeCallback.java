/*
 * Callback passed to stopFindMe during logout; it only logs whether the unbind succeeded.
 */
package com.baidu.netdisk.util;

import com.baidu.devicesecurity.service.WorkHandler;

final class StopFindMeCallback implements WorkHandler.UnBindServerCallback {
	
	@Override
	public void onFinish(boolean isSuccess) {
		NetdiskLog.v("NetDiskUtils", "stopFind onFinish()----result:" + isSuccess);
	}
}
