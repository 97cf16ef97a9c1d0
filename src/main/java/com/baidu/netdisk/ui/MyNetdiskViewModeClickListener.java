/*
 * On click, sends a proxy request for the opposite of the current view mode with code 0. The
 * network check with its prompt runs only after the request has been sent.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk.util.ConnectivityChecker;

class MyNetdiskViewModeClickListener implements View.OnClickListener {

    final MyNetdiskActivity activity;

    MyNetdiskViewModeClickListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendRequestProxy(!activity.isViewMode, 0);
        ConnectivityChecker checker = new ConnectivityChecker(activity.getApplicationContext());
        checker.checkNetworkAndPrompt();
    }
}
