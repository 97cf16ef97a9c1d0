/*
 * Handles focus changes for an address box. When focus is lost and the box reports it is not
 * mid-change, it refreshes the left side and sets state 1.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

class AddressBoxFocusListener implements android.view.View.OnFocusChangeListener {
    final AddressBox addressBox;
    
    AddressBoxFocusListener(AddressBox addressBox){
        this.addressBox = addressBox;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        NetdiskLog.info("debug_only_0310", "onfocuschange" + view + " " + hasFocus);
        synchronized (this) {
            if (!addressBox.mInChange) {
                if (!hasFocus) {
                    NetdiskLog.info("debug_only_0310", "on focus set state 1 updateleft" + view + " " + hasFocus);
                    addressBox.updateLeft();
                    addressBox.setState(1);
                }
            }
        }
        // The box's own listener gets every focus event, gained or lost, after the handling above.
        if (addressBox.mListener != null) {
            addressBox.mListener.onFocusChange(view, hasFocus);
        }

    }

}
