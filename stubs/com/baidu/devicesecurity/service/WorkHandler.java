/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the worker that keeps the phone's binding to the
 * find-me service. Without the service it keeps the binding state locally. */
package com.baidu.devicesecurity.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.devicesecurity.activity.DSApplication;
import com.baidu.devicesecurity.receiver.DsMainReceiver;
import com.baidu.devicesecurity.util.DSLogger;
import com.baidu.devicesecurity.util.SecurityConstData;

/**
 * Runs on the DSApplication's background looper. A bound channel is stored and the bind reported
 * as ACCOUNT_CHANGE_REASON_LOGIN_SUCCESS; an unbind request clears the binding, reports
 * ACCOUNT_CHANGE_REASON_CLOSEFUNCTION_SUCCESS and then calls the UnBindServerCallback, if any.
 */
public class WorkHandler extends Handler implements DsMainReceiver.IHandleCommand,
        DsMainReceiver.IHandleAccount, DsMainReceiver.IBindChannel {

    /** Told when an unbind has finished. */
    public interface UnBindServerCallback {
        void onFinish(boolean isSuccess);
    }

    private static final String TAG = "WorkHandler";
    private static final int MSG_ACCOUNT_CHANGED = 1;
    private static final int MSG_BIND_RESULT = 2;
    private static final int MSG_COMMAND = 3;

    private final DSApplication mApplication;
    private volatile UnBindServerCallback mCallback;

    public WorkHandler(Looper looper, DSApplication application) {
        super(looper);
        mApplication = application;
    }

    /** Callback of the next unbind; null for none. */
    public void setCallback(UnBindServerCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCommand(String command) {
        obtainMessage(MSG_COMMAND, command).sendToTarget();
    }

    @Override
    public void onAccountChanged(String account, int reason) {
        obtainMessage(MSG_ACCOUNT_CHANGED, reason, 0, account).sendToTarget();
    }

    @Override
    public void onBindResult(int type, int errorCode, String channelId) {
        obtainMessage(MSG_BIND_RESULT, type, errorCode, channelId).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ACCOUNT_CHANGED:
                if (msg.arg1 == SecurityConstData.ACCOUNT_CHANGE_REASON_UNBINDSERVICE) {
                    unbind();
                }
                break;
            case MSG_BIND_RESULT:
                bindResult(msg.arg1, msg.arg2, (String) msg.obj);
                break;
            case MSG_COMMAND:
                DSLogger.w(TAG, "no device service to run command: " + msg.obj);
                break;
            default:
                break;
        }
    }

    private void bindResult(int type, int errorCode, String channelId) {
        if (type != 0 || errorCode != 0) {
            DSLogger.w(TAG, "bind type " + type + " failed: " + errorCode);
            return;
        }
        mApplication.setBindChannel(channelId);
        mApplication.setBindingState(true);
        notifyAccount(SecurityConstData.ACCOUNT_CHANGE_REASON_LOGIN_SUCCESS);
    }

    private void unbind() {
        mApplication.setBindingState(false);
        mApplication.setAntiTheftFunction(false);
        notifyAccount(SecurityConstData.ACCOUNT_CHANGE_REASON_CLOSEFUNCTION_SUCCESS);
        UnBindServerCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onFinish(true);
        }
    }

    private void notifyAccount(int code) {
        for (DsMainReceiver.IAccountNotify notify
                : new java.util.ArrayList<DsMainReceiver.IAccountNotify>(mApplication.getAccountNotifyHandleList())) {
            notify.onAccountNotify(code);
        }
    }
}
