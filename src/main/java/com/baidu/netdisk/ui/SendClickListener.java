/*
 * Passes the clicked view on to the contact picker's send handler.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class SendClickListener implements View.OnClickListener{
    final ContactsPickActivity activity;
    
    SendClickListener(ContactsPickActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onButtonSend(v);    
    }

}
