/*
 * Runnable that records on the activity that the image category tip has been shown and hides the
 * tip view; the flag is set even if the view was already hidden.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.TextView;

class MyNetdiskHideTipTask implements Runnable {

    final MyNetdiskActivity activity;
    final TextView tipView;

    MyNetdiskHideTipTask(MyNetdiskActivity activity, TextView tipView) {
        this.activity = activity;
        this.tipView = tipView;
    }

    @Override
    public void run() {
        activity.mHasImageCategoryShownTip = true;
        tipView.setVisibility(View.GONE);
    }
}
