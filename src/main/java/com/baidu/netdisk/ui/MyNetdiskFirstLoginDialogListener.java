/*
 * Handler for the first-login dialog: OK only writes a debug log entry, cancel does nothing, and
 * neither touches the activity it holds.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.NetdiskLog;

class MyNetdiskFirstLoginDialogListener implements DialogCtrListener {
    private final MyNetdiskActivity activity;

    MyNetdiskFirstLoginDialogListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkBtnClick() {
        NetdiskLog.d("MyNetdiskActivity", "showFirstLogin:onOkBtnClick:");
    }

    @Override
    public void onCancelBtnClick() {
    }
}
