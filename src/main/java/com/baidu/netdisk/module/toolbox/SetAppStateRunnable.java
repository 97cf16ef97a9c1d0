/*
 * Runnable that writes app state 0 for a package through a FileSystemProviderHelper built from the
 * current account's getBduss() value. It is the counterpart of AddAppRunnable, which writes 1, but
 * unlike that class it logs no count.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemProviderHelper;

class SetAppStateRunnable implements Runnable{
    final AppInfoBroadcatReceiver receiver;
    final Context context;
    final String packageName;

    SetAppStateRunnable(AppInfoBroadcatReceiver receiver, Context context, String packageName) {
        this.receiver = receiver;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        FileSystemProviderHelper helper = new FileSystemProviderHelper(
                AccountUtils.getInstance().getBduss());
        helper.updateAppState(context, packageName, 0);
    }
}
