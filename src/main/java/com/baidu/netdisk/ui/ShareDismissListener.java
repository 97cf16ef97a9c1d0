/*
 * Listens for the share dialog being dismissed; onDismiss is empty, so dismissing takes no action.
 */
package com.baidu.netdisk.ui;

import android.content.DialogInterface;

class ShareDismissListener implements DialogInterface.OnDismissListener {
    final ShareController controller;

    ShareDismissListener(ShareController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
