/*
 * Deletes every history task record off the main thread and then tells the user with a toast.
 * doInBackground runs deleteHistory on the worker thread, and onPostExecute calls onDeleteFinished
 * on the UI thread.
 */
package com.baidu.netdisk.ui;

import android.os.AsyncTask;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

/**
 * 清除历史资源记录
 * 
 * 
 */
class ClearHistoryTask extends AsyncTask<Integer, Void, Integer> {
	private HistoryResourceActivity activity;

	public ClearHistoryTask(HistoryResourceActivity activity) {
		this.activity = activity;
	}

	protected Integer deleteHistory(Integer... params) {
		Integer statusCode = null;
		if (activity == null) {
			return statusCode;
		}
		// Only command 100 deletes anything; any other value passes through and is still returned
		// as the status code.
		int command = params[0];
		switch (command) {
		case 100:
			ResourcesProviderHelper message = new ResourcesProviderHelper(
					AccountUtils.getInstance().getBduss());
			message.deleteAllTaskRecords(activity.getApplicationContext());
			break;
		}
		statusCode = params[0];
		return statusCode;
	}

	protected void onDeleteFinished(Integer result) {
		// The activity may be closing by the time the background work ends, so the toast is
		// skipped then.
		if (activity != null && !activity.isDestroying()) {
			ToastUtils.showLongToast(activity, R.string.already_delete);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		onDeleteFinished(result);
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		return deleteHistory(params);
	}
}
