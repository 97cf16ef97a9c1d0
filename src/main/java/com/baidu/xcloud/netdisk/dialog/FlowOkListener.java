/*
 * OK handler for the flow dialog. It saves that the dialog has been passed, reports the app start,
 * and sets up statistics. It then broadcasts the login action, counts the click and dismisses the
 * shared dialog.
 */
package com.baidu.xcloud.netdisk.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.config.ConfigStore;

final class FlowOkListener implements View.OnClickListener {

    final Context context;

    FlowOkListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Passed this reminder page
        ConfigStore.setBoolean("showdialog", false);
        // "showdialog" false stops showFlowDialog from ever showing again, and "finishshowdialog"
        // true makes isFlowDialogFinished return true; the commit saves both.
        ConfigStore.setBoolean("finishshowdialog", true);
        ConfigStore.commit();
        DailyActiveManager.reportAppStart(context);
        // The statistics channel is set to the app's version code before the broadcast and
        // dismissal below.
        StatService.setAppChannel(AppConfig.versionCode);
        StatService.setLogSenderDelayed(30);
        context.sendBroadcast(new Intent("com.baidu.netdisk.oauthlogin"));
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Click_OK_FLOW_Dialog");
        DialogHelper.flowDialog.dismiss();
    }
}
