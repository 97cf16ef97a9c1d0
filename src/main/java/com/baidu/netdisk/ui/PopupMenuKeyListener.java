/*
 * Lets the back key close the popup menu while it is showing and consumes that key; other keys,
 * and back while hidden, pass through.
 */
package com.baidu.netdisk.ui;

import android.view.KeyEvent;
import android.view.View;

class PopupMenuKeyListener implements View.OnKeyListener{

    final MyPopupMenu menu;

    PopupMenuKeyListener(MyPopupMenu menu){
        this.menu = menu;
    }

    @Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && menu.isShowing()) {
            menu.dismiss();
            flag = true;
        }
        return flag;
    }
}
