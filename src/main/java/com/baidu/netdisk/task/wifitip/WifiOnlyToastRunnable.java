/*
 * Runs on the UI thread: shows the tip's message as a short toast, then, unless showOnce is set,
 * opens the dialog on the current top activity rather than the one it was given.
 */
package com.baidu.netdisk.task.wifitip;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;

class WifiOnlyToastRunnable implements Runnable{
    final WifiOnlyTip tip;
    final Activity activity;
    WifiOnlyToastRunnable(WifiOnlyTip waitForWifiTip, Activity context) {
        this.tip = waitForWifiTip;
        this.activity = context;
    }

    @Override
    public void run() {
        Toast.makeText(activity, tip.message, Toast.LENGTH_SHORT).show();
        // showOnce 时不再弹出对话框
        if (!tip.showOnce 
                && BaseActivity.getTopActivity() != null
                && !BaseActivity.getTopActivity().isDestroying()){
            tip.showWifiDialog(BaseActivity.getTopActivity());
        }
        
        
    }
}
