/*
 * On OK, sends a proxy request for the opposite of the current view mode with code 3; cancel does
 * nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

class MyNetdiskProxyDialogListener implements DialogCtrListener {

    final MyNetdiskActivity activity;

    MyNetdiskProxyDialogListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkBtnClick() {
        activity.sendRequestProxy(!activity.isViewMode, 3);
    }

    @Override
    public void onCancelBtnClick() {

    }

}
