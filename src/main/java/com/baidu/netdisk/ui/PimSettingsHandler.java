package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

class PimSettingsHandler extends Handler {
	public PimSettingsHandler(final PimSettingsActivity activity) {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
	}
}
