/*
 * A Runnable that writes one SMS action-log entry. It reads the cloud SMS count from the
 * PimSmsManager singleton. Only when accountName equals the value AccountUtils.getBduss returns
 * does it also read the local count and pass both counts, with page index, batch size and sync
 * type, to SmsActionLogger.
 */
package com.baidu.netdisk.smsmms.logic.task;

import android.content.Context;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.smsmms.logic.PimSmsManager;
import com.baidu.netdisk.smsmms.logic.SmsActionLogger;

/**
 * 记录短信操作日志的任务
 *
 */
class DeviceSmsSyncTask implements Runnable{

	int pageIndex;
	int batchSize;
	int syncType;
	String accountName;
	Context context; 
	final SmsTask task;

	DeviceSmsSyncTask(SmsTask task, Context context, String accoutName,
			int pageIndex, int batchSize, int syncType) {
		this.task = task;
		this.context = context;
		this.accountName = accoutName;
		this.pageIndex = pageIndex;
		this.batchSize = batchSize;
		this.syncType = syncType;
	}

	public void run() {

		// The cloud count is read even when the account check then skips logging; accountName must
		// be non-null for the equals call.
		int nCloudSmsCount = PimSmsManager.getInstance(context)
				.getCloudSmsCount();
		// 记录同步日志
		if (accountName.equals(AccountUtils.getInstance()
				.getBduss())) {
			int nLocalSmsCount = PimSmsManager.getInstance(context)
					.getLocalSmsCount();
			SmsActionLogger actionLog = new SmsActionLogger(context);
			actionLog.logAction(accountName, pageIndex, batchSize, syncType,
					nCloudSmsCount, nLocalSmsCount);
		}
	}
}
