/*
 * Dialog key listener that consumes the back key, so back cannot close the dialog, and returns
 * false for every other key so they get the default handling.
 */
package com.baidu.netdisk.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MyNetdiskBackKeyListener implements DialogInterface.OnKeyListener {

    private final MyNetdiskActivity activity;

    MyNetdiskBackKeyListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 处理返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
