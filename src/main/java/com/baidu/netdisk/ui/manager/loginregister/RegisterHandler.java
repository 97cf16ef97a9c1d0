/*
 * Runs registration callback results on the handler's thread. It routes message codes 1, 2 and 3
 * to the view manager's data-check, verify-code and SMS-code handlers, passing the event from arg2
 * and the payload from obj.
 */
package com.baidu.netdisk.ui.manager.loginregister;

import android.os.Handler;
import android.os.Message;

class RegisterHandler extends Handler {

    final RegisterViewManager registerViewManager;
    
    RegisterHandler(RegisterViewManager registerviewmanager) {
        super();
        registerViewManager = registerviewmanager;
    }

    @Override
    public void handleMessage(Message msg) {
        // The codes must match what the three register callbacks send; any other code is ignored.
        switch (msg.what) {
        case 1:
            registerViewManager.handleRegDataCheckCallBack(msg.arg2, msg.obj);
            break;

        case 2:
            registerViewManager.handleVerifyCodeCallBack(msg.arg2, msg.obj);
            break;

        case 3:
            registerViewManager.handleSmsCodeCallBack(msg.arg2, msg.obj);
            break;

        default:
            break;
        }
    }
}
