/*
 * Confirm button of the device-choice dialog: after dismissing it, the listener reads the
 * activity's devicesIndex and opens the restore dialog for that entry.
 */
package com.baidu.netdisk.smsmms.ui;

import android.view.View;

import java.util.ArrayList;

/**
 * 设备选择按钮响应事件
 *
 */
class DeviceChosenClickListener implements android.view.View.OnClickListener {

    final SmsmmsBackupMain backupActivity;
    final ArrayList deviceNames;
    final int localSmsCount;
    final ArrayList deviceSmsCounts;

    DeviceChosenClickListener(SmsmmsBackupMain backupActivity, int localSmsCount, ArrayList deviceNames, ArrayList deviceSmsCounts) {
        this.backupActivity = backupActivity;
        this.localSmsCount = localSmsCount;
        this.deviceNames = deviceNames;
        this.deviceSmsCounts = deviceSmsCounts;
    }

    @Override
    public void onClick(View arg0) {
        backupActivity.deviceChoosenDialog.dismiss();
        // Index 0 passes a null name, true and localSmsCount; an index n above 0 maps to entry n-1
        // of the lists, e.g. index 2 takes deviceNames[1] and deviceSmsCounts[1]. A negative index
        // opens nothing.
        if (backupActivity.devicesIndex == 0) {
            backupActivity.showRestoreDialog(null, true, localSmsCount);
        } else if (backupActivity.devicesIndex > 0) {
            backupActivity.showRestoreDialog((String) deviceNames.get(backupActivity.devicesIndex - 1), false, (Integer)deviceSmsCounts.get(backupActivity.devicesIndex - 1));
        }

    }

}
