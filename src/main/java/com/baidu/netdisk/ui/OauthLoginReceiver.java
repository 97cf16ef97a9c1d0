/*
 * Starts the OAuth login on the Navigate screen when the oauthlogin action arrives, but only once
 * the flow dialog reports it has finished; other actions are ignored.
 */
package com.baidu.netdisk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.xcloud.netdisk.dialog.DialogHelper;

class OauthLoginReceiver extends BroadcastReceiver {

    final Navigate navigate;

    OauthLoginReceiver(Navigate navigate){
        this.navigate = navigate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.baidu.netdisk.oauthlogin".equals(action) && DialogHelper.isFlowDialogFinished()){
            navigate.doOauthLogin();
        }      
    }
}
