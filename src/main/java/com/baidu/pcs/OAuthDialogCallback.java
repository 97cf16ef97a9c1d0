/*
 * Bridges the OAuth dialog to a BaiduPCSClient.OAuthListener. Errors and cancels are forwarded at
 * once. A completed login goes to TokenSaveRunnable on a new thread, because that runnable fetches
 * user info over the network, and it posts the final result back through the stored handler.
 */
package com.baidu.pcs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.netdisk.util.NetdiskLog;

class OAuthDialogCallback implements BaiduOAuth.DialogListener {
    final PcsAccountManager manager;
    final BaiduPCSClient.OAuthListener listener;
    final Context context;
    final Handler handler;

    OAuthDialogCallback(PcsAccountManager manager, BaiduPCSClient.OAuthListener listener, Context context, Handler handler) {
        this.manager = manager;
        this.listener = listener;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onComplete(final Bundle values) {
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "onComplete");
        // With no listener the token is dropped and no account is saved.
        if (listener != null) {
            new Thread(new TokenSaveRunnable(this, values)).start();
        }
    }

    @Override
    public void onError(final String errorMsg) {
        if (listener != null) {
            listener.onError(errorMsg);
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
