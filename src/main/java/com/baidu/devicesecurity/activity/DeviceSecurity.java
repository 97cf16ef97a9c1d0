/*
 * Singleton that starts and stops the anti-theft account binding and reacts to account results.
 * startFindMe obtains the DSApplication, registers this object for account notifications, stores
 * the user name and trimmed credential on the current account, and passes the channel id to every
 * bind-channel handler. stopFindMe unregisters and tells every account handler to unbind. Results
 * return through onAccountNotify, which turns them into messages for mHandler, so they are handled
 * on the thread whose Looper that handler uses.
 */
package com.baidu.devicesecurity.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.devicesecurity.receiver.DsMainReceiver;
import com.baidu.devicesecurity.receiver.DsMainReceiver.IBindChannel;
import com.baidu.devicesecurity.receiver.DsMainReceiver.IHandleAccount;
import com.baidu.devicesecurity.service.WorkHandler;
import com.baidu.devicesecurity.service.WorkHandler.UnBindServerCallback;
import com.baidu.devicesecurity.util.AccountUtil;
import com.baidu.devicesecurity.util.DSLogger;
import com.baidu.devicesecurity.util.SecurityConstData;

import java.util.ArrayList;

public class DeviceSecurity implements DsMainReceiver.IAccountNotify {

    /**
     * Passed as the first argument of onBindResult; startFindMe only uses BIND_CHANNEL.
     */
    public static int BIND_CHANNEL = 0;
    public static int UNBIND_CHANNEL = 1;
    private DSApplication mApplication = null;
    private Context mContext = null;

    /**
     * Channel id from the last startFindMe, reused when a login notification triggers a rebind.
     */
    private String mChannleId = "";

    private static final String TAG = "DeviceSecurity";

    /**
     * what codes for messages posted to mHandler. The values 201 and 202 travel in arg1 of
     * MSG_SWICHER_STATE_CHANGE.
     */
    private static final int MSG_ACCOUNT_NAME_NO_EXIST = 101;
    private static final int MSG_TOKEN_NO_EXIST = 102;
    private static final int MSG_TOKEN_VALID = 103;
    private static final int MSG_VERIFY_PASSOWR_RESULT = 104;
    private static final int MSG_LOGIN_CANCELED = 105;
    private static final int MSG_SWICHER_STATE_CHANGE = 106;
    private static final int MSG_ACCOUN_BIND_SUCCESS = 107;

    private static final int MSG_ARG_SWICHER_OPEN = 201;
    private static final int MSG_ARG_SWICHER_CLOSE = 202;

    private static DeviceSecurity instance = null;

    private DeviceSecurity() {
    }

    /**
     * Lazily creates the instance under the class lock. The first caller's thread matters, because
     * creating the instance also creates mHandler.
     */
    public static DeviceSecurity getInstance() {
        synchronized (DeviceSecurity.class) {
            if (instance == null) {
                instance = new DeviceSecurity();
            }
        }
        return instance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, so that
     * thread needs a Looper, and every message below is handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            DSLogger.e(TAG, "DeviceSecurity handleMessage");
            if (msg == null) {
                return;
            }

            int wat = msg.what;
            DSLogger.e(TAG, "handler wat=" + wat);
            switch (wat) {

                // A login notification re-runs startFindMe with the current account's name and
                // credential and the stored channel id. This registers again (ignored as a
                // duplicate) and re-notifies the bind handlers.
                case MSG_ACCOUNT_NAME_NO_EXIST:
                    // 登陆账号不在请求列表
                    DeviceSecurity.this.startFindMe(mContext,
                            AccountUtil.getCurrentAccount().getUserName(),
                            AccountUtil.getCurrentAccount().getBduss(),
                            mChannleId);

                    break;
                case MSG_TOKEN_NO_EXIST:
                    // 该账号未登录
                    AccountUtil.getCurrentAccount().invalidUser();
                    break;

                case MSG_TOKEN_VALID:
                    // 该账号已登录
                    AccountUtil.getCurrentAccount().getUserName();
                    mApplication.getBindingState();
                    break;

                case MSG_VERIFY_PASSOWR_RESULT:
                    // arg1 holds the verification result, and non-zero means failure. The failure
                    // is logged with a localized hint looked up by resource name, with the code
                    // appended: code 3 gives the hint text followed by 3.
                    int result = msg.arg1;
                    if (result != 0) {
                        // 验证密码失败
                        String text = mContext.getResources().getString(mContext.getResources().getIdentifier("ds_toast_hint_password_failed", "string",
                                "com.baidu.netdisk"));
                        text = text + result;
                        DSLogger.w(TAG, text);
                    }
                    break;

                case MSG_SWICHER_STATE_CHANGE: {
                    int switcherState = msg.arg1;

                    if (switcherState == MSG_ARG_SWICHER_OPEN) {

                    } else {
                        int i = 0;

                    }

                }
                break;

                // A successful bind turns the stored anti-theft switch on.
                case MSG_ACCOUN_BIND_SUCCESS: {
                    mApplication.setAntiTheftFunction(true);

                }
                break;

                default:
                    break;
            }

        }
    };

    public void stopFindMe(Context context, UnBindServerCallback callback) {
        DSLogger.w(TAG, "--------------------------stopFindMe");
        // mApplication and mContext are filled lazily by whichever of stopFindMe or startFindMe
        // runs first.
        if (mApplication == null) {
            mApplication = DSApplication.getInstance(context);
            mContext = mApplication.getApplicationContext();
        }
        mApplication.unRegisterAccountNotify(this);

        int msgCode = SecurityConstData.ACCOUNT_CHANGE_REASON_UNBINDSERVICE;
        ArrayList<IHandleAccount> accountHandlers = mApplication.getAccountHandleList();
        // Each handler is told of an account change with no account and the unbind reason.
        // WorkHandler instances also receive the callback, which is set after that notification
        // returns.
        for (IHandleAccount handler : accountHandlers) {
            handler.onAccountChanged(null, msgCode);
            if (handler instanceof WorkHandler) {
                ((WorkHandler) handler).setCallback(callback);
            }
        }
    }

    private void logout() {
        if ((AccountUtil.getCurrentAccount().getAccessToken() == null) &&
                (AccountUtil.getCurrentAccount().getUserName() == null)) {
            return;
        }

        AccountUtil.getCurrentAccount().setUserisLogin(false);
        int msgCode = SecurityConstData.ACCOUNT_CHANGE_REASON_UNBINDSERVICE;
        ArrayList<IHandleAccount> accountHandlers = mApplication.getAccountHandleList();
        for (IHandleAccount handler : accountHandlers) {
            handler.onAccountChanged(null, msgCode);
        }
    }

    public void startFindMe(final Context context,
            String username,
            String bduss,
            String channelId) {

        DSLogger.w(TAG, "--------------------------startFindMe and setup account userLogin");

        if (mApplication == null) {
            mApplication = DSApplication.getInstance(context);
            mContext = mApplication.getApplicationContext();
        }
        mApplication.registerAccountNotify(this);

        // bduss must be non-null, since it is trimmed before storing; username is stored as given.
        AccountUtil.getCurrentAccount().setBduss(bduss.trim());

        AccountUtil.getCurrentAccount().setUserName(username);
        AccountUtil.getCurrentAccount().setUserisLogin(true);
        mChannleId = channelId;

        //本地Bind绑定channelId
        ArrayList<IBindChannel> bindHandlers = mApplication.getBindChannelHandleList();
        // Each bind handler gets BIND_CHANNEL with result 0 and the channel id; this includes the
        // WorkHandler that DSApplication registered.
        for (IBindChannel handler : bindHandlers) {
            handler.onBindResult(BIND_CHANNEL, 0, channelId);
        }
    }

    private void reportInnerMessage(int code) {
        // Only what is set, so arg1 and arg2 stay 0 on the pooled Message.
        Message msgInfo = Message.obtain();
        msgInfo.what = code;
        mHandler.sendMessage(msgInfo);
    }

    // 接口回调
    @Override
    public void onAccountNotify(int notifyResult) {
        DSLogger.w(TAG, "onAccountNotify code:" + notifyResult);
        // Each result code is mapped to a handler message or acted on directly. Logout success
        // clears the account on the calling thread, while close-function success updates the
        // preference immediately and then posts the switcher-close message.
        if (notifyResult == SecurityConstData.ACCOUNT_CHANGE_REASON_LOGIN) {
            reportInnerMessage(MSG_ACCOUNT_NAME_NO_EXIST);
        } else if (notifyResult == SecurityConstData.ACCOUNT_CHANGE_REASON_LOGIN_SUCCESS) {
            reportInnerMessage(MSG_ACCOUN_BIND_SUCCESS);
        } else if (notifyResult == SecurityConstData.ACCOUNT_CHANGE_REASON_LOUGOUT_SUCCESS) {
            AccountUtil.getCurrentAccount().invalidUserAccount();
        } else if (notifyResult == SecurityConstData.ACCOUNT_CHANGE_REASON_CLOSEFUNCTION_SUCCESS) {
            mApplication.setAntiTheftFunction(false);
            Message msgInfo = Message.obtain();
            msgInfo.what = MSG_SWICHER_STATE_CHANGE;
            msgInfo.arg1 = MSG_ARG_SWICHER_CLOSE;
            mHandler.sendMessage(msgInfo);
            DSLogger.w(TAG, "ACCOUNT_CHANGE_REASON_CLOSEFUNCTION_SUCCESS");
        } else if (notifyResult == SecurityConstData.ACCOUNT_CHANGE_REASON_CLOSEFUNCTION_FALSE) {
            DSLogger.w(TAG, "ACCOUNT_CHANGE_REASON_CLOSEFUNCTION_FALSE");
        } else if (notifyResult == SecurityConstData.ACCOUNT_CHANGE_REASON_LOGOUT_VERIFY_SUCCESS) {

        } else if (notifyResult == SecurityConstData.ACCOUNT_CHENGE_REASON_LOGOUT_VERIFY_FALSE) {
            DSLogger.w(TAG, "ACCOUNT_CHENGE_REASON_LOGOUT_VERIFY_FALSE");
        }
    }

}
