/*
 * Shows an account-expired dialog over a bare layout, and the dialog cannot be dismissed. onCreate
 * inflates alert_activity and posts ShowDialogRunnable on the root view to run 30 ms later.
 * onCreateDialog builds the dialog for DIALOG_LOGIN after clearing all notifications, and the
 * positive button's LogoutClickListener handles the next step. The BaseActivity hooks do nothing,
 * and no handler is supplied.
 */
package com.baidu.netdisk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.util.NotificationHelper;
import com.baidu.netdisk_ss.R;

public class AlertActivity extends BaseActivity {
    
    private final static String TAG = "AlertActivity";
    
    private final static int DIALOG_LOGIN = 0;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_activity);
        View newView = findViewById(R.id.alert_root);
        // Posting through the root view puts the runnable on the UI thread's queue, so it runs
        // after onCreate has returned and the content view has been set.
        newView.postDelayed(new ShowDialogRunnable(this), 30);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_LOGIN:
                // Notifications are cleared when the dialog is built, so none are left once the
                // expiry prompt is on screen.
                NotificationHelper.cancelAllNotifications(this);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.account_expire_title)
                    .setMessage(R.string.account_expire_text)
                    .setPositiveButton(R.string.ok, new LogoutClickListener(this))
                    .create();
                // With both flags off, Back and taps outside leave the dialog open, so the
                // positive button is the only way to close it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void initView(Context context) {
        //do nothing.
    }

    @Override
    protected void initParam(Context context) {
        //do nothing.
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        //do nothing.
    }
}
