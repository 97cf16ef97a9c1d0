/*
 * Click listener tied to the main activity whose onClick is empty, so every click is ignored.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class MainActivityThirdEmptyClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityThirdEmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
