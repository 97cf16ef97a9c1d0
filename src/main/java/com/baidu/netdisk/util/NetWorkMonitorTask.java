/*
 * Delivers the cached connection and Wi-Fi state to the monitor's listener once. The monitor's
 * enabled flag is cleared for the length of the callback and set again afterwards.
 */
package com.baidu.netdisk.util;

class NetWorkMonitorTask implements Runnable {

	final NetWorkMonitor monitor;
	
	NetWorkMonitorTask(NetWorkMonitor monitor) {
		this.monitor = monitor;
	}
	
	@Override
	public void run() {
        monitor.enabled.set(false);
        
        NetdiskLog.v("NetWorkMonitor", "isConnected=" + NetworkStateCache.getFirstCachedState() + " isWifi=" + NetworkStateCache.getSecondCachedState());
        monitor.listener.onNetworkChanged(NetworkStateCache.getFirstCachedState(), NetworkStateCache.getSecondCachedState());
        
        monitor.enabled.set(true);
	}

}
