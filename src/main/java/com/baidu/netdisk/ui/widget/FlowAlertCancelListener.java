/*
 * Forwards a cancel button click to the listener in FlowAlertDialog's static mListener field,
 * which must already be set.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

class FlowAlertCancelListener implements View.OnClickListener {

    final FlowAlertDialog dialog;

    FlowAlertCancelListener(FlowAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FlowAlertDialog.mListener.onCancelClick();
    }
}
