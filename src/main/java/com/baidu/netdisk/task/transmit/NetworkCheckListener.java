/*
 * Receives a network check's result for one transmitter and either restarts it or returns its task
 * to the initial state.
 */
package com.baidu.netdisk.task.transmit;

import com.baidu.netdisk.io.model.filesystem.Response;
import com.baidu.netdisk.listener.BaseHttpObserverListener;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * Resumes the transmission when the network check succeeds.
 */

class NetworkCheckListener implements BaseHttpObserverListener {
	final AbstractTransmitter transmitter;

	NetworkCheckListener(AbstractTransmitter transmitter) {
		this.transmitter = transmitter;
	}

	@Override
	public void onResponse(Response response) {
		NetdiskLog.info("AbstractTransmitter",
				"checkNetWork:response:" + response.toString());
		// errno 200 moves the task to paused before prepare() and transmit(); start() is skipped,
		// so used retry counters stay used.
		if (response.errno == 200) {
			transmitter.task.updateState(transmitter.task.getPausedState());
			transmitter.prepare();
			transmitter.transmit();
		} else {
			transmitter.task.updateState(transmitter.task.getInitialState());
		}
	}

}
