/*
 * Click listener that forwards every click to the netdisk activity's rename action.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class MyNetdiskRenameClickListener implements View.OnClickListener {
    final MyNetdiskActivity activity;

    MyNetdiskRenameClickListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onButtonRename();
    }
}
