/*
 * Handles messages for the Navigate screen on the handler's thread, holding the screen weakly so
 * late messages are logged and dropped. Code 200 finishes the screen, 201 either finishes it or
 * re-registers its action handler depending on the retry count, and 403 broadcasts an
 * account-error action and shows a toast.
 */
package com.baidu.netdisk.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;

class NavigateHandler extends Handler {

    private WeakReference<Navigate> navigateRef;

    public NavigateHandler(Navigate navigate){
        navigateRef = new WeakReference<Navigate>(navigate);
    }

    @Override
    public void handleMessage(Message msg) {
        Navigate navigate = navigateRef.get();
        if (null == navigate) {
            NetdiskLog.debug("Navigate", "navigate is null in actionhandler");
            return;
        }
        NetdiskLog.debug("Navigate", "msg id " + msg.what);
        switch (msg.what) {
            case 200: {
                NetdiskLog.debug("Navigate", "finish 676");
                navigate.finish();
                break;
            }
            case 201: {
                NetdiskLog.debug("Navigate", "handle message expire");
                // More than one retry finishes the screen; with zero or one, the screen's own
                // action handler is registered again with ActivityStackHelper.
                if(AppConfig.maxRetryCount > 1){
                    NetdiskLog.debug("Navigate", "expire more than once, finish");
                    navigate.finish();
                }else{
                    ActivityStackHelper.addHandler(navigate.mActionHandler);
                }
                break;
            }
            case 403: {
                // The broadcast uses the sendtaskid action with "accounterror" under the extra key
                // "action"; both it and the toast go through the application context.
                Intent intent = new Intent();
                intent.setAction("com.baidu.netdisk.sendtaskid");
                NetdiskLog.debug("Navigate", "********com.baidu.netdisk.accounterror");
                intent.putExtra("action", "accounterror");
                navigate.getApplicationContext().sendBroadcast(intent);
                ToastUtils.showToast(navigate.getApplicationContext(), R.string.account_error_toast);
                break;
            }
        }
    }
}
