/*
 * Confirm handler for the uninstall dialog from the local app list. On confirm it asks AppLauncher
 * to uninstall the package from the list activity, reached through the click listener's adapter,
 * and counts "remove_app"; cancel does nothing.
 */
package com.baidu.netdisk.module.toolbox;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

class UninstallDialogListener implements DialogCtrListener {
    final UninstallClickListener parent;
    final String packageName;

    UninstallDialogListener(UninstallClickListener parent, String packageName) {
        this.parent = parent;
        this.packageName = packageName;
    }
    @Override
    public void onConfirm() {
        AppLauncher.uninstallPackage(parent.adapter.list, packageName);
        NetdiskStatisticsLog.addCount("remove_app");

    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
