package com.baidu.netdisk.service;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.NetdiskLog;

import junit.framework.Assert;

/**
 * Expects code 1 for lock release. With a null handler, onReceiveResult runs on the thread that
 * calls send.
 */
class ReleaseLockResultReceiver extends ResultReceiver {

    protected ReleaseLockResultReceiver() {
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        NetdiskLog.debug("BackupServiceHelperTest", "release resultCode:" + resultCode);
        Assert.assertEquals(1, resultCode);
    }
}
