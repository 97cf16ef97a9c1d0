/*
 * Forwards registration verify-code events to the register view manager's handler, only while this
 * instance is the current mVerifyCodeCallBack.
 */
package com.baidu.netdisk.ui.manager.loginregister;

import com.baidu.sapi2.SapiCallBack;

class RegisterVerifyCodeCallBack implements SapiCallBack {

    final RegisterViewManager registerViewManager;

    RegisterVerifyCodeCallBack(RegisterViewManager registerviewmanager) {
        super();
        registerViewManager = registerviewmanager;
    }

    @Override
    public void onEvent(int event, Object data) {
        if (this == registerViewManager.mVerifyCodeCallBack) {
            // What 2 is the code RegisterHandler routes to handleVerifyCodeCallBack; the event
            // rides in arg2.
            registerViewManager.mHandler.sendMessage(registerViewManager.mHandler.obtainMessage(2, 0, event, data));
        }
    }
}
