/*
 * Forwards the popup window's dismiss event to the menu's optional outside listener, doing nothing
 * when none is set.
 */
package com.baidu.netdisk.ui;

import android.widget.PopupWindow;

class PopupMenuDismissListener implements PopupWindow.OnDismissListener{

    final MyPopupMenu menu;

    PopupMenuDismissListener(MyPopupMenu menu){
        this.menu = menu;
    }

    @Override
    public void onDismiss() {
        if(menu.dismissListener != null){
            menu.dismissListener.onDismiss();
        }
    }
}
