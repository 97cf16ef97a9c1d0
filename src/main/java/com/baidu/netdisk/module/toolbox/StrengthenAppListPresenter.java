package com.baidu.netdisk.module.toolbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * Result of a strengthen app list refresh started by {@link AppListPresenter#loadAppList}. The
 * service has already written the list into the provider, whose loaders then reload the screens,
 * so the result is only logged: code 1 with the number of apps written, any other code a failure.
 */
class StrengthenAppListPresenter extends ResultReceiver {

    private static final String TAG = "AppListPresenter";

    StrengthenAppListPresenter(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == 1) {
            int count = resultData == null ? 0 : resultData.getInt("com.baidu.netdisk.EXTRA_RESULT");
            NetdiskLog.i(TAG, "strengthen app list refreshed, apps: " + count);
        } else {
            NetdiskLog.i(TAG, "strengthen app list not refreshed, result: " + resultCode);
        }
    }
}
