package com.baidu.netdisk.service;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.NetdiskLog;

import junit.framework.Assert;

/**
 * Expects code 1 for getLock. With a null handler, onReceiveResult runs on the thread that calls
 * send.
 */
class GetLockResultReceiver extends ResultReceiver {
    protected GetLockResultReceiver() {
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        NetdiskLog.debug("BackupServiceHelperTest", "getLock resultCode:" + resultCode);
        Assert.assertEquals(1, resultCode);

    }
}
