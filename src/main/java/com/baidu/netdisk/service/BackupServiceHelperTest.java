/*
 * Instrumentation test scaffolding for the backup helper, run against AboutActivity. It builds a
 * fresh BackupServiceHelper before each test and finishes the activity afterwards. The nested
 * receivers log each result code and assert that it is 1. A code of 2, which the helper sends when
 * the network is unavailable, therefore fails the assertion.
 */
package com.baidu.netdisk.service;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.test.ActivityInstrumentationTestCase2;

import com.baidu.netdisk.ui.AboutActivity;
import com.baidu.netdisk.util.NetdiskLog;

import junit.framework.Assert;

@SuppressWarnings("deprecation")
public class BackupServiceHelperTest extends ActivityInstrumentationTestCase2<AboutActivity> {

    private BackupServiceHelper helper;

    protected BackupServiceHelperTest() {
        super(AboutActivity.class);
    }

    @Override
    public void setUp() {
        helper = new BackupServiceHelper();
    }

    @Override
    public void tearDown() throws Exception {
        // 关闭Activity
        getActivity().finish();
        super.tearDown();
    }

    static class GetLockResultReceiver extends ResultReceiver {
        protected GetLockResultReceiver() {
            // With a null Handler, ResultReceiver calls onReceiveResult directly on the thread
            // that calls send, so the assertion runs on that thread.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            NetdiskLog.debug("BackupServiceHelperTest", "getLock resultCode:" + resultCode);
            Assert.assertEquals(1, resultCode);

        }
    }

    static class RefreshLockResultReceiver extends ResultReceiver {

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

    static class ReleaseLockResultReceiver extends ResultReceiver {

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
}
