/*
 * Long-click listener that consumes every long press and does nothing, so the view's default
 * long-press handling never runs.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

class NumericLongClickListener implements View.OnLongClickListener {

    final NumericEditText editText;

    NumericLongClickListener(NumericEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
