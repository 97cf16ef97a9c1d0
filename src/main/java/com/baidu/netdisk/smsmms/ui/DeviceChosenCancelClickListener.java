/*
 * Cancel button of the device-choice dialog: it dismisses the activity's deviceChoosenDialog and
 * then clears the current action in the SmsTaskManger singleton.
 */
package com.baidu.netdisk.smsmms.ui;

import android.view.View;

import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;

/**
 * 设备选择取消按钮响应事件
 *
 */
class DeviceChosenCancelClickListener implements android.view.View.OnClickListener {

    final SmsmmsBackupMain backupActivity;

    DeviceChosenCancelClickListener(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    @Override
    public void onClick(View arg0) {
        backupActivity.deviceChoosenDialog.dismiss();
        SmsTaskManger.getInstance().clearCurrentAction();
    }

}
