/*
 * Runnable that clears old video player library files after an app upgrade. When a network is
 * available, it also starts a library upgrade, but only if the library is installed and no upgrade
 * is already running.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.VideoPlayerPluginManager;

class MyNetdiskUpgradeTask implements Runnable {

    private final MyNetdiskActivity activity;
    private final VideoPlayerPluginManager soManager;

    MyNetdiskUpgradeTask(MyNetdiskActivity activity, VideoPlayerPluginManager soManager) {
        this.activity = activity;
        this.soManager = soManager;
    }

    @Override
    public void run() {
        soManager.clearOldSo(activity.getApplicationContext());
        NetdiskLog.d("MyNetdiskActivity", "升级安装网盘成功，清除老版本SO.");

        ConnectivityChecker checker = new ConnectivityChecker(activity.getApplicationContext());
        // The old files are cleared whatever the network state; only the upgrade waits for a
        // network.
        if (checker.isNetworkAvailable()) {
            if (soManager.isSoInstalled() && !soManager.isSoUpgrading()) {
                soManager.upgradeSo(activity.getApplicationContext(), true, false, null);
                NetdiskLog.d("MyNetdiskActivity", "升级安装网盘成功，自动升级SO");
            }
        }
    }
}
