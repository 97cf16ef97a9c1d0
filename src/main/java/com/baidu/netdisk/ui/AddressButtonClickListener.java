/*
 * Selects a recipient button on click. It first commits pending input as a button, then gives the
 * previously selected button back its normal or error background. It then marks the clicked button
 * pressed and moves the box to state 0 with the cursor hidden.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk_ss.R;

class AddressButtonClickListener implements View.OnClickListener {
    final AddressBox addressBox;
    
    AddressButtonClickListener(AddressBox addressBox){
        this.addressBox = addressBox;
    }
    
    @Override
    public void onClick(View v) {
        addressBox.addInput2Button();
        // -1 means no button is selected, so there is no old background to restore.
        if (addressBox.mSelectedButton != -1) {
            if (addressBox.mIsAllAddressValid.get(addressBox.mSelectedButton)) {
                addressBox.mButtons.get(addressBox.mSelectedButton).setBackgroundDrawable(addressBox.mContext.getResources().getDrawable(R.drawable.ic_mess_receiver_btn_normal));
            } else {
                addressBox.mButtons.get(addressBox.mSelectedButton).setBackgroundDrawable(addressBox.mContext.getResources().getDrawable(R.drawable.ic_mess_receiver_btn_wrong));
            }
        }
        // The index into the box's button list also picks the matching validity flag below.
        addressBox.mSelectedButton = addressBox.mButtons.indexOf(v);
        if (addressBox.mIsAllAddressValid.get(addressBox.mSelectedButton)) {
            v.setBackgroundDrawable(addressBox.mContext.getResources().getDrawable(R.drawable.ic_mess_receiver_btn_pressed));
        } else {
            v.setBackgroundDrawable(addressBox.mContext.getResources().getDrawable(R.drawable.ic_mess_receiver_wrong_btn_pressed));
        }
        addressBox.setCursorVisible(false);
        // The flag is false only during setState(0) and is set back right after, so that call
        // alone sees it cleared.
        addressBox.shouldResetSelectedButton = false;
        addressBox.setState(0);
        addressBox.shouldResetSelectedButton = true;
    }

}
