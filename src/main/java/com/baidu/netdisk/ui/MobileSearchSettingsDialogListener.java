/*
 * Confirmation handler for the mobile search settings dialog. OK reads the stored switch and
 * passes false to the settings screen only when the switch is off, then closes the dialog; cancel
 * does nothing.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.config.ConfigStore2;

class MobileSearchSettingsDialogListener implements DialogCtrListener {
    final MobileSearchSettings settings;
    final Dialog dialog;
    MobileSearchSettingsDialogListener(MobileSearchSettings settings, Dialog dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onOkBtnClick() {
        // The default false applies when the key has never been stored.
        boolean isSwitchOn = ConfigStore2.getBoolean("config_mobile_search", false);
        if (isSwitchOn == false) {
            settings.mobileSearchSwitch(isSwitchOn);
        }
        dialog.dismiss();
    }

    @Override
    public void onCancelBtnClick() {
    }
}
