/*
 * Dispatches message codes to actions on the file list activity, which is held weakly: 1090
 * refreshes, 1091 leaves selection or goes back, 5008 re-sorts by the stored rule, and 200 or 201
 * finish it; other codes are ignored.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.config.ConfigStore2;

import java.lang.ref.WeakReference;

class MyNetdiskHandler extends Handler {
    private WeakReference<MyNetdiskActivity> activityRef;

    public MyNetdiskHandler(MyNetdiskActivity activity) {
        activityRef = new WeakReference<MyNetdiskActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A collected activity means the message is dropped.
        MyNetdiskActivity activity = activityRef.get();
        if (null == activity) {
            return;
        }
        switch (msg.what) {
            case 1090: {
                activity.refresh();
                break;
            }
            case 1091: {
                // When opened from the transfer screen, 1091 only leaves selection mode and resets
                // the left button; otherwise it navigates back.
                if (activity.isFromTransmitActivity) {
                    activity.cancel();
                    activity.changeLeftButtonMode();
                } else {
                    activity.back();
                }
                break;
            }
            case 5008:
                activity.refreshListBySort(
                        ConfigStore2.getInt("sort_rule")
                );
                break;
            case 200:
            case 201: {
                activity.finish();
                break;
            }
        }

    }
}
