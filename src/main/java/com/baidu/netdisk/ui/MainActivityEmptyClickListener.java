/*
 * Click listener tied to the main activity that ignores every click it receives.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class MainActivityEmptyClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityEmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
