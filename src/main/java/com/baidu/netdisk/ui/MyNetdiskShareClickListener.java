/*
 * Click listener that writes a debug log entry for the click and then forwards it to the netdisk
 * activity's share action.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

class MyNetdiskShareClickListener implements View.OnClickListener {

    final MyNetdiskActivity activity;

    MyNetdiskShareClickListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NetdiskLog.d("MyNetdiskActivity", "share button clicked");
        activity.onButtonShare();
    }
}
