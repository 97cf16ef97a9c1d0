package com.baidu.netdisk.contact;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * Applies the end of a contact sync some time after the SDK reported it: message 1 marks the sync
 * ended in ContactSyncState, failed unless the run was successful. Each handler runs on its own
 * HandlerThread, made by ContactSDKManager.scheduleSyncEnd, and quits that thread when done.
 */
class PimEndHandler extends Handler {
    final ContactSDKManager manager;

    private final boolean isSuccessful;

    PimEndHandler(ContactSDKManager manager, Looper looper, boolean isSuccessful) {
        super(looper);
        this.manager = manager;
        this.isSuccessful = isSuccessful;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            NetdiskLog.debug("ContactSDKManager", "pim sync end, successful: " + isSuccessful);
            ContactSyncState.getInstance().markEnded(!isSuccessful);
            getLooper().quit();
        }
    }
}
