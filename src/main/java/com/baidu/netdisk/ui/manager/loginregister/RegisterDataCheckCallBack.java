/*
 * Forwards registration data-check events to the register view manager's handler, only while this
 * instance is the current mRegDataCheckCallBack.
 */
package com.baidu.netdisk.ui.manager.loginregister;

import com.baidu.sapi2.SapiCallBack;

/**
 * 注册回调函数
 */
class RegisterDataCheckCallBack implements SapiCallBack {

    final RegisterViewManager registerViewManager;
    
    RegisterDataCheckCallBack(RegisterViewManager registerviewmanager) {
        super();
        registerViewManager = registerviewmanager;
    }

    @Override
    public void onEvent(int event, Object data) {
        if (this == registerViewManager.mRegDataCheckCallBack) {
            // What 1 is the code RegisterHandler routes to handleRegDataCheckCallBack; arg1 is 0
            // and arg2 carries the event.
            registerViewManager.mHandler.sendMessage(registerViewManager.mHandler.obtainMessage(1, 0, event, data));
        }

    }

}
