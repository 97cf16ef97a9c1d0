package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * The dialog that holds the upload type grid. It fills the screen width at the bottom of the window
 * and also closes on the menu key, which opened it.
 */
public class MyCustomDialog extends Dialog {

    public MyCustomDialog(Context context) {
        super(context);
    }

    public MyCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
            dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
