/*
 * Forwards SMS-code events to the register view manager's handler, only while this instance is the
 * current mSmsCodeCallBack.
 */
package com.baidu.netdisk.ui.manager.loginregister;

import com.baidu.sapi2.SapiCallBack;

class RegisterSmsCodeCallBack implements SapiCallBack {

    final RegisterViewManager registerViewManager;
    
    RegisterSmsCodeCallBack(RegisterViewManager registerviewmanager) {
        super();
        registerViewManager = registerviewmanager;
    }

    @Override
    public void onEvent(int event, Object data) {
        if (this == registerViewManager.mSmsCodeCallBack) {
            // What 3 is the code RegisterHandler routes to handleSmsCodeCallBack; the event rides
            // in arg2.
            registerViewManager.mHandler.sendMessage(registerViewManager.mHandler.obtainMessage(3, 0, event, data));        
        }
    }
}
