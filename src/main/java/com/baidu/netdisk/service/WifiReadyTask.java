/*
 * Deferred step that NetworkChangeListener posts 2000 ms after Wi-Fi returns under the Wi-Fi-only
 * setting; it refreshes the task queues.
 */
package com.baidu.netdisk.service;

import com.baidu.netdisk.task.TaskManager;

class WifiReadyTask implements Runnable {
	final NetworkChangeListener listener;

	WifiReadyTask(NetworkChangeListener networkChangeListener) {
		listener = networkChangeListener;
	}

	@Override
	public void run() {
		TaskManager.getInstance().refreshTaskQueues();
	}
}
