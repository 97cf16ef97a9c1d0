/*
 * Forwards an OK button click to the listener in FlowAlertDialog's static mListener field, which
 * must already be set.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

class FlowAlertOkListener implements View.OnClickListener {

    final FlowAlertDialog dialog;

    FlowAlertOkListener(FlowAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FlowAlertDialog.mListener.onOkClick();
    }
}
