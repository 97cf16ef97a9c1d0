/*
 * Click listener tied to the main activity whose onClick is empty, so every click is ignored.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class MainActivitySecondEmptyClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivitySecondEmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
