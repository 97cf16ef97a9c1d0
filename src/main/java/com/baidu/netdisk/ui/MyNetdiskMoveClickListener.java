/*
 * Click listener that forwards every click to the netdisk activity's move action.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class MyNetdiskMoveClickListener implements View.OnClickListener {
    final MyNetdiskActivity activity;

    MyNetdiskMoveClickListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onButtonMove();
    }
}
