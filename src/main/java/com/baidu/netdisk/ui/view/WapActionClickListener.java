package com.baidu.netdisk.ui.view;

import android.view.View;

class WapActionClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;

    WapActionClickListener(WapResourceAcitivty wapResourceAcitivty) {
        this.activity = wapResourceAcitivty;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Passes the activity to WapResourceAcitivty.access$001.
        WapResourceAcitivty.access$001(this.activity);
    }
}
