/*
 * Registered by NetDiskApplication while the flow dialog is suppressed. It starts NetdiskService
 * on the oauthlogin broadcast only once the dialog has finished, and ignores earlier broadcasts
 * while staying registered.
 */
package com.baidu.netdisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.xcloud.netdisk.dialog.DialogHelper;

class OauthLoginReceiver extends BroadcastReceiver {
    final NetDiskApplication application;

    OauthLoginReceiver(NetDiskApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.baidu.netdisk.oauthlogin".equals(intent.getAction())
                && DialogHelper.isFlowDialogFinished()) {
            application.startNetdiskService();
        }
    }
}
