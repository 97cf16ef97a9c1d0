/*
 * Receives the outcome of loading hot resources; on result code 2 it calls the launcher's launch
 * again, at most once in a row, tracking this in the launcher's count.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.NetdiskLog;

class HotResourcesResultReceiver extends ResultReceiver {
    final ResourceLauncher launcher;

    HotResourcesResultReceiver(ResourceLauncher launcher, Handler next) {
        super(next);
        this.launcher = launcher;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == 2) {
            // With count 0, a code 2 relaunches and sets the count to 1; a following code 2 finds
            // 1 and resets it to 0 instead, as code 1 does.
            if (launcher.count < 1) {
                NetdiskLog.i("ResourceLauncherPresenter", "retry update hot resource");
                launcher.launch();
                launcher.count++;
            } else {
                launcher.count = 0;
            }
        } else if (resultCode == 1) {
            launcher.count = 0;
        }
    }
}
