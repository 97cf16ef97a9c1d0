/*
 * Cancel handler for the rename dialog: dismisses helper.loadingDialog and clears the field, so a
 * repeat click finds null and does nothing.
 */
package com.baidu.netdisk.util;

import android.view.View;

class RenameCancelListener implements android.view.View.OnClickListener
//rename
{

    RenameCancelListener(CreateFolderHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        if(helper.loadingDialog != null) {
            helper.loadingDialog.dismiss();
            helper.loadingDialog = null;
        }
    }

    final CreateFolderHelper helper;
}
