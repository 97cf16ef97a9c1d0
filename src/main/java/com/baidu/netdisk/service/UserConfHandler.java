/*
 * Hands each message's Intent to the user-config service's dispatchAction on this handler's
 * looper, then calls finishStart.
 */
package com.baidu.netdisk.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;

final class UserConfHandler extends Handler {
    /**
     * Held weakly so queued messages don't keep the service alive; after collection a message is
     * logged and ignored, and finishStart is not called.
     */
    private WeakReference<UserConfService> serviceRef;

    public UserConfHandler(UserConfService service, Looper looper) {
        super(looper);
        this.serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        UserConfService service = serviceRef.get();
        if (service == null) {
            NetdiskLog.e("UserConfService", "service is null");
            return;
        }
        Intent intent = (Intent) msg.obj;
        service.dispatchAction(intent);
        // The service stops only once the requests of both queues are done.
        service.finishStart();
    }

}
