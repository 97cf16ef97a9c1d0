/*
 * Handles messages for TransferListActivity, which it holds weakly. Code 200 finishes the
 * activity. Other codes are ignored, as is any message arriving after the activity has been
 * collected.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TransferListHandler extends Handler {
    
    /**
     * Held weakly so pending messages do not keep the activity alive.
     */
    private WeakReference<TransferListActivity> activityRef;

    public TransferListHandler(TransferListActivity activity) {

        activityRef = new WeakReference<TransferListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
	TransferListActivity activity = activityRef.get();
    	if (activity == null) {
    		return;
    	}
    	
		switch (msg.what) {

		case 200:
	    activity.finish();
	    break;
            
        default:
            break;
        }
    }
}
