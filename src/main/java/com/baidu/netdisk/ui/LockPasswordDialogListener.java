/*
 * Dialog callbacks for turning the lock password off. Confirm disables it for the given activity
 * and then dismisses the dialog, while cancel does nothing and leaves the dialog open.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.app.Dialog;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

final class LockPasswordDialogListener implements DialogCtrListener{
    final Activity activity;
    final Dialog dialog;
    
    LockPasswordDialogListener(Activity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        VerifyCodedLockActivity.setLockpasswordDisabled(activity);
        dialog.dismiss();
    }

    @Override
    public void onCancel() {         
    }

}
