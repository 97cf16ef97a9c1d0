package com.baidu.netdisk.service;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.NetdiskLog;

import junit.framework.Assert;

/**
 * Expects code 1 for refreshLock. With a null handler, onReceiveResult runs on the thread that
 * calls send.
 */
class RefreshLockResultReceiver extends ResultReceiver {

    protected RefreshLockResultReceiver() {
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        NetdiskLog.debug("BackupServiceHelperTest", "refreshLock resultCode:" + resultCode);
        Assert.assertEquals(1, resultCode);

    }
}
