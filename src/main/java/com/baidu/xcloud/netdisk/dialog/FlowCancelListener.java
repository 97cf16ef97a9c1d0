/*
 * Cancel handler for the flow dialog. It counts the click, dismisses DialogHelper.flowDialog and
 * finishes the context if it is a Navigate. It then kills the current process, so nothing after
 * this click keeps running.
 */
package com.baidu.xcloud.netdisk.dialog;

import android.content.Context;
import android.os.Process;
import android.view.View;

import com.baidu.netdisk.ui.Navigate;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;

final class FlowCancelListener implements View.OnClickListener {

    final Context context;

    FlowCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Click_Cancle_FLOW_Dialog");
        DialogHelper.flowDialog.dismiss();
        if (context instanceof Navigate) {
            ((Navigate) context).finish();
        }
        Process.killProcess(Process.myPid());
    }
}
