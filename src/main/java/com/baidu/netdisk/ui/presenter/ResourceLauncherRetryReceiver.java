/*
 * Counts retries in the presenter's shared initCount field.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * 更新热门资源的回调,如果更新失败,就会重新尝试去更新一次,如果仍然更新失败,就不在更新了
 */

class ResourceLauncherRetryReceiver extends ResultReceiver {


    final ResourceLauncherPresenter presenter;

    ResourceLauncherRetryReceiver(ResourceLauncherPresenter presenter, Handler handler) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == 2) {
            // Trace from initCount 0: the first failure retries and sets it to 1. The second
            // failure resets it to 0 with no retry, so a later fresh failure may retry again.
            // Codes other than 1 and 2 leave the counter alone.
            if (presenter.initCount < 1) {
                NetdiskLog.debug("ResourceLauncherPresenter", "retry update hot resource");
                presenter.updateHotResources();
                ++presenter.initCount;
            } else
                presenter.initCount = 0;

        } else if (resultCode == 1) {
            presenter.initCount = 0;
        }
    }
}
