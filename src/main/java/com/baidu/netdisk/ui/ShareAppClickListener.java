/*
 * Handles a tap on an app in the share dialog. The apps list holds one HashMap per row: "info"
 * holds the target ActivityInfo and "shareContent" holds the text to send. The tapped entry's text
 * goes into EXTRA_TEXT of a copy of the base intent. That copy is aimed at exactly that activity
 * and started. The dialog is dismissed whether the start succeeds or fails.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.HashMap;
import java.util.List;

class ShareAppClickListener implements AdapterView.OnItemClickListener {
    final ShareController controller;
    final List apps;
    final Intent intent;
    final Context context;
    final Dialog dialog;

    ShareAppClickListener(ShareController controller, List apps, Intent intent,
            Context context, Dialog dialog) {
        this.controller = controller;
        this.apps = apps;
        this.intent = intent;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes apps directly, so the list must be in the same order as the adapter's
        // rows.
        HashMap item = (HashMap) apps.get(position);
        ActivityInfo ai = (ActivityInfo) item.get("info");
        String shareContent = (String) item.get("shareContent");
        // Copying leaves the shared base intent unchanged for later taps.
        Intent shareIntent = new Intent(intent);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        // Setting an explicit component skips any system chooser and targets only the tapped app's
        // activity.
        ComponentName component = new ComponentName(ai.applicationInfo.packageName, ai.name);
        shareIntent.setComponent(component);
        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            // A missing target activity shows open_app_failed through the application instance.
            ToastUtils.showToast(NetDiskApplication.instance, R.string.open_app_failed);
        } finally {
            dialog.dismiss();
        }
    }
}
