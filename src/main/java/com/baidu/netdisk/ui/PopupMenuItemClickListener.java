/*
 * Handles the picker's edit popup menu. Any item closes and drops the menu, and item 1 deletes the
 * current recipient.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.widget.PopupMenu;

class PopupMenuItemClickListener implements PopupMenu.OnItemClickListener{
    final ContactsPickActivity activity;
    
    PopupMenuItemClickListener(ContactsPickActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {

        // The menu is dropped before the address box check, so it goes even when there is no box.
        activity.mEditPopupMenu.dismiss();
        activity.mEditPopupMenu = null;
        if (activity.mAddressBox == null) {
            return;
        }
        switch (position) {
            
            case 1:
                activity.mAddressBox.deleteRecipient();
                break;
            default:
                break;
        }

    }

}
