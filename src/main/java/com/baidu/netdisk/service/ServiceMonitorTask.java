/*
 * Polls once a second, calling notifyAlbumSync each time, until both the photo and the video
 * backup tasks report isAdded. It then sets albumRegistered. It blocks its thread until both tasks
 * are added, and an interrupt only cuts one wait short.
 */
package com.baidu.netdisk.service;

import com.baidu.netdisk.util.NetdiskLog;

class ServiceMonitorTask implements Runnable {
	final NetdiskService service;

	ServiceMonitorTask(NetdiskService netdiskService) {
		service = netdiskService;
	}

	@Override
	public void run() {
		boolean isAllBackupAdded = false;
		while(!isAllBackupAdded)
		{
			try{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e){
				NetdiskLog.error("NetdiskService","",e);
			}
			NetdiskService.notifyAlbumSync(service, service.albumSyncHandler);
			isAllBackupAdded = service.photoBackupTask.isAdded() && service.videoBackupTask.isAdded();
		}
		service.albumRegistered = true;
	}
}
