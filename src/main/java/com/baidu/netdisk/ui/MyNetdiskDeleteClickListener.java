/*
 * Click listener that forwards every click to the netdisk activity's delete action.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class MyNetdiskDeleteClickListener implements View.OnClickListener {
    final MyNetdiskActivity activity;

    MyNetdiskDeleteClickListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onButtonDelete();
    }
}
