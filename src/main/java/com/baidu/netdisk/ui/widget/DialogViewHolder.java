package com.baidu.netdisk.ui.widget;

import android.widget.Button;
import android.widget.TextView;

/**
 * Holder for a dialog's title and message views and its positive and negative buttons; each starts
 * null.
 */
class DialogViewHolder {

    TextView titleView = null;

    TextView messageView = null;

    Button positiveButton = null;

    Button negativeButton = null;
}
