/*
 * Turns SAPI login events into messages on the login view manager's handler. It forwards an event
 * only while this instance is still the manager's current mLoginCallBack, so events from a
 * replaced callback are dropped.
 */
package com.baidu.netdisk.ui.manager.loginregister;

import com.baidu.sapi2.SapiCallBack;

/**
 * 登陆回调函数
 */
class LoginCallBack implements SapiCallBack {
    
    private int flag = 0;
    final LoginViewManager loginViewManager;
    
    public LoginCallBack(LoginViewManager loginviewmanager, boolean flag) {
        super();
        loginViewManager = loginviewmanager;
        // Stored as 1 or 0 so the boolean can travel in the integer arg1 of the handler message.
        this.flag = flag ? 1 : 0;
    }

    @Override
    public void onEvent(int event, Object data) {
        if (this == loginViewManager.mLoginCallBack) {
            // MSG_LOGIN_CALL_BACK carries flag (1 or 0) in arg1 and the event in arg2.
            loginViewManager.mHandler.sendMessage(loginViewManager.mHandler.obtainMessage(LoginViewManager.MSG_LOGIN_CALL_BACK, flag, event, data));
        }
    }
}
