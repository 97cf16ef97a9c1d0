/*
 * On OK, passes the list captured at construction to the activity's download and then calls
 * cancel; its cancel button does nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

import java.util.ArrayList;

class MyNetdiskDownloadDialogListener implements DialogCtrListener {

    private final MyNetdiskActivity activity;
    private final ArrayList fileList;

    MyNetdiskDownloadDialogListener(MyNetdiskActivity activity, ArrayList fileList) {
        this.activity = activity;
        this.fileList = fileList;
    }

    @Override
    public void onOkBtnClick() {
        activity.downloadFileList(fileList);
        activity.cancel();
    }

    @Override
    public void onCancelBtnClick() {

    }
}
