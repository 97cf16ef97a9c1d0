/*
 * Passes each message to the base Handler, whose default handling does nothing with it.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

class PimHandler extends Handler {
	public PimHandler(final PimSettingsActivity activity) {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
	}
}
