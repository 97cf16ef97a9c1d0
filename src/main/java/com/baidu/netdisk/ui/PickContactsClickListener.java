/*
 * Forwards a click to the contact picker's pick-contacts handler, ignoring which view was clicked.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class PickContactsClickListener implements View.OnClickListener{
    final ContactsPickActivity activity;
    
    PickContactsClickListener(ContactsPickActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onButtonPickContacts();        
    }

}
