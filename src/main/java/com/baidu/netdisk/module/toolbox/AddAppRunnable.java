/*
 * Runnable that marks a package as added: it builds a FileSystemProviderHelper from the account
 * value returned by AccountUtils.getBduss(), writes app state 1 for the package, and then counts a
 * "strengthen_app_added" event tagged with the package name.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;

/**
 * 将apk添加数据库
 * 
 */
class AddAppRunnable implements Runnable{
    final AppInfoBroadcatReceiver receiver;
    final Context context;
    final String packageName;

    AddAppRunnable(AppInfoBroadcatReceiver receiver, Context context, String packageName) {
        this.receiver = receiver;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        FileSystemProviderHelper helper = new FileSystemProviderHelper(
                AccountUtils.getInstance().getBduss());
        // State 1 is the counterpart of the 0 that SetAppStateRunnable writes for the same
        // package.
        helper.updateAppState(context, packageName, 1);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("strengthen_app_added",
                packageName);
    }
}
