/*
 * Cancel handler for the no-wifi dialog: it dismisses the dialog, then closes the app through
 * BaseActivity.closeApplication.
 */
package com.baidu.xcloud.netdisk.dialog;

import android.app.Dialog;
import android.view.View;

import com.baidu.netdisk.BaseActivity;

final class ExitAppListener implements View.OnClickListener {

    final Dialog dialog;

    ExitAppListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BaseActivity.closeApplication();
    }
}
