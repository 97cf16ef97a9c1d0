package com.baidu.netdisk.ui.view;

import android.view.View;

class WapActionClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;

    WapActionClickListener(WapResourceAcitivty wapResourceAcitivty) {
        this.activity = wapResourceAcitivty;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Leaves the page directly; the page history is walked only by the Back key.
        this.activity.leavePage();
    }
}
