/*
 * Dialog confirmation that calls cancel on the netdisk activity and then changeLeftButtonMode, in
 * that order; its cancel button does nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

class MyNetdiskCancelDialogListener implements DialogCtrListener {

    private final MyNetdiskActivity activity;

    MyNetdiskCancelDialogListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkBtnClick() {
        activity.cancel();
        activity.changeLeftButtonMode();
    }

    @Override
    public void onCancelBtnClick() {

    }
}
