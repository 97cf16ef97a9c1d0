/*
 * Shows a tip message as a toast and may follow it with a dialog offering the Wi-Fi-only setting.
 * show() posts a WifiOnlyToastRunnable to the activity's UI thread, which calls back into
 * showWifiDialog unless showOnce is set.
 */
package com.baidu.netdisk.task.wifitip;

import android.app.Activity;

import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk_ss.R;

public class WifiOnlyTip extends TipAction{
    
   boolean showOnce = false;

   String message ;
   
   
   public WifiOnlyTip(String message, boolean showOnce) {
        this.message = message;
        this.showOnce = showOnce;
    }
   
   public WifiOnlyTip(String message){
       this(message, false);
   }
   
    @Override
    public void show(Activity activity) {
        activity.runOnUiThread(new WifiOnlyToastRunnable(this, activity));
    }
    
    final void showWifiDialog(final Activity context) { 
        // The dialog appears only when NetDiskUtils.shouldShowWifiTips allows it, and
        // on_wifi_config_switch_tips is written false and committed before it is built.
        if (NetDiskUtils.shouldShowWifiTips(context)) {
            ConfigStore.putBoolean("on_wifi_config_switch_tips", false);
            ConfigStore.commit();
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.showDialogFromResources(context, R.string.alert_title,
                    R.string.on_wifi_dialog_users_guide, R.string.on_wifi_dialog_confirm,
                    R.string.on_wifi_dialog_cancel);
            dialogBuilder.setListener(new WifiOnlyDialogListener(this, context));
        }
    }
}
