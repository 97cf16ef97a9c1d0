/*
 * Receives the free-quota query started by QuotaCheckTask and opens the quota task guide only when
 * the result reports empty and guide display was requested.
 */
package com.baidu.netdisk.ui.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.ui.QuotaTaskGuideActivity;

import java.lang.ref.WeakReference;

class QueryFreeQuotaResultReceiver extends ResultReceiver {

    private final WeakReference<Activity> activityRef;

    private boolean showGuide;

    QueryFreeQuotaResultReceiver(Activity activity, boolean showGuide) {
        super(new Handler());
        this.activityRef = new WeakReference<Activity>(activity);
        this.showGuide = showGuide;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1:
                // Bundle.getBoolean returns false when the key is absent, so a missing result
                // never opens the guide.
                boolean empty = resultData.getBoolean("com.baidu.netdisk.EXTRA_RESULT");

                if (empty && showGuide) {
                    Activity activity = activityRef.get();
                    // The activity may have been collected since the query began; then nothing is
                    // shown.
                    if (null != activity) {
                        QuotaTaskGuideActivity.startQuotaTaskGuideActivity(activity);
                    }
                }
                break;
            default:
                break;
        }
    }
}
