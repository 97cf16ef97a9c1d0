/*
 * Routes two UI messages to the contact picker. Message 5 opens the edit dialog, and message 6
 * shows the wrong-address tips with arg1 choosing the flag.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

class EditDialogHandler extends Handler {
    final ContactsPickActivity activity;
    
    EditDialogHandler(ContactsPickActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                activity.showEditDialog();
                break;
            case 6:
                // arg1 0 passes true and 1 passes false; any other arg1 does nothing.
                if (msg.arg1 == 0) {
                    activity.showWrongAddressTips(true);
                } else if (msg.arg1 == 1) {
                    activity.showWrongAddressTips(false);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
