/*
 * Confirm handler for the remove dialog on the details screen: on confirm it asks AppLauncher to
 * uninstall details.mPackageName and counts "remove_app"; cancel does nothing.
 */
package com.baidu.netdisk.module.toolbox;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

class RemoveAppDialogListener implements DialogCtrListener {
    final StrengthenAppDetails details;

    RemoveAppDialogListener(StrengthenAppDetails details) {
        this.details = details;
    }

    @Override
    public void onConfirm() {
        AppLauncher.uninstallPackage(details, details.mPackageName);
        NetdiskStatisticsLog.addCount("remove_app");
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
