package com.baidu.netdisk.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 执行后台service任务
 * 
 */
class ServiceMessageTask extends AsyncTask<Message, Void, Void> {

	/**
	 * 记录存在的任务数量，通过平衡计数器求得是否所有的任务都执行完毕 当最终所有任务都执行完毕时（pendingCount
	 * == 0）开始执行回调内容
	 */
	private static int pendingCount = 0;

	/**
	 * 回调函数的Intent通过received发送Message到service后，直接被放入这个列表，没有触发任何任务
	 * 当所有msg任务都执行完后，即pendCount == 0 时，回调才开始执行，保证了回调任务是在前面的任务清单执行完后才开始执行
	 */
	private static final LinkedHashSet<Intent> pendingCallbacks = new LinkedHashSet<Intent>();

	/**
	 * The service that invokes this task
	 */
	private FileSystemService service;

	/**
	 * Constructor
	 * 
	 * @param service
	 *            The service that invokes this task.
	 */
	ServiceMessageTask(FileSystemService service) {
		// Counted at construction, not at execute. Every task created must reach onPostExecute, or
		// the queued callbacks never fire.
		pendingCount++;
		this.service = service;
	}

	@Override
	protected Void doInBackground(Message... params) {
		return processMessages(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishTask(result);
	}

	/**
	 * Processes messages.
	 * 
	 * @param params
	 *            The messages to process; only the first element is used by the
	 *            method
	 * @return Always null.
	 */
	protected Void processMessages(Message... params) {
		final Message msg = params[0];
		service.handleServiceMessage(msg);

		return null;
	}

	/**
	 * Finishes the task and runs the pending callbacks once no task is running.
	 * 
	 * @param result
	 *            The result of the task; ignored by the method
	 */
	protected void finishTask(Void result) {
		super.onPostExecute(result);
		// Callbacks start only after the last outstanding task finishes; a count going from 2 to 1
		// keeps them queued.
		pendingCount--;

		if (isIdle()) {
			// 当所有list任务都执行完后，执行回调
			if (!pendingCallbacks.isEmpty()) {
				Iterator<Intent> iter = pendingCallbacks.iterator();
				while (iter.hasNext()) {
					Intent intent = iter.next();
					// Removed first, so each callback is started once and the set is empty when
					// the loop ends.
					iter.remove();
					service.startService(intent);
					NetdiskLog.verbose("FileSystemService", "执行完所有list任务,执行回调:" + intent);
				}
			}
		}

	}

	/**
	 * @return Flag indicating that there are no tasks running
	 */
	static boolean isIdle() {
		return pendingCount == 0;
	}

	/**
	 * Adds a callback to the pending list.
	 * 
	 * @param intent
	 *            The callback.
	 */
	static void queueCallback(Intent intent) {
		// Insertion order is kept; adding the same Intent object twice queues it once.
		pendingCallbacks.add(intent);
		NetdiskLog.verbose("FileSystemService", "加入回调任务:" + intent + ", 共" + pendingCallbacks.size() + "个回调任务");
	}

}
