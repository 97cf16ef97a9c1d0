/*
 * Turns SAPI verify-code events during login into MSG_VERIFYCODE_CALL_BACK messages on the login
 * view manager's handler. Only the instance currently held in mVerifyCodeCallBack forwards events;
 * older instances are ignored.
 */
package com.baidu.netdisk.ui.manager.loginregister;

import com.baidu.sapi2.SapiCallBack;

/**
 * 登陆验证码回调
 */
class LoginVerifyCodeCallBack implements SapiCallBack {

    private int flag = 0;
    final LoginViewManager loginViewManager;

    public LoginVerifyCodeCallBack(LoginViewManager loginviewmanager, boolean flag) {
        super();
        loginViewManager = loginviewmanager;
        // Kept as 1 or 0 because it is sent as the message's integer arg1.
        this.flag = flag ? 1 : 0;
    }

    @Override
    public void onEvent(int event, Object data) {
        if (this == loginViewManager.mVerifyCodeCallBack) {
            // MSG_VERIFYCODE_CALL_BACK carries flag (1 or 0) in arg1 and the event in arg2.
            loginViewManager.mHandler.sendMessage(loginViewManager.mHandler.obtainMessage(LoginViewManager.MSG_VERIFYCODE_CALL_BACK, flag, event, data));
        }
    }
}
