package com.baidu.netdisk.util;

/**
 * Passed to NetWorkMonitor; with a null listener the monitor ignores every broadcast.
 */
public interface NetWorkMonitor$NetWorkChangeListener {
    /**
     * Called when the network connectivity changes.
     */
    public void onNetworkChanged(boolean changed, boolean state);
}
