/*
 * Closes the popup menu on any touch event and reports every event as handled.
 */
package com.baidu.netdisk.ui;

import android.view.MotionEvent;
import android.view.View;

class PopupMenuTouchListener implements View.OnTouchListener{

    final MyPopupMenu menu;

    PopupMenuTouchListener(MyPopupMenu menu){
        this.menu = menu;
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
        menu.dismiss();
        return true;
    }
}
