/*
 * Dismisses the dialog on key code 4, Android's KEYCODE_BACK, after clearing
 * CreateFolderHelper.isErrorShown; returning false leaves every key, Back included, unconsumed for
 * other handlers.
 */
package com.baidu.netdisk.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
    BackKeyListener(CreateFolderHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(4 == keyCode) {
            CreateFolderHelper.isErrorShown = false;
            dialog.dismiss();
        }
        return false;
    }

    final CreateFolderHelper helper;
}
