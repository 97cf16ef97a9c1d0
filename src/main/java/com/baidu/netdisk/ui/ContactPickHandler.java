/*
 * Logs each message id for the contact picker and finishes the picker activity on message 200 or
 * 201. Any other id is only logged.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;

class ContactPickHandler extends Handler{
    final ContactsPickActivity activity;
    
    ContactPickHandler(ContactsPickActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        NetdiskLog.verbose("ContactsPickActivity", "contact pick msg id " + msg.what);
        switch (msg.what) {

        case 200:
        case 201:
            activity.finish();
            break;
        default:
            break;
        }
    }
}
