/*
 * Reacts to the result of creating a quota task: code 1 may open the login quota guide, and code 2
 * without a network error starts a QuotaCheckTask, which reads activityRef and showGuide from this
 * receiver. The last result is stored so flushPendingResult can replay it later with the guide
 * enabled.
 */
package com.baidu.netdisk.ui.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.QuotaTaskGuideActivity;

import java.lang.ref.WeakReference;

public class CreateQuotaTaskResultReceiver extends ResultReceiver {

    final WeakReference<Activity> activityRef;

    /**
     * Package-visible so QuotaCheckTask can forward it to the free-quota query.
     */
    boolean showGuide;

    private int resultCode;

    private Bundle resultData;

    public CreateQuotaTaskResultReceiver(Activity activity, boolean showGuide) {
        super(new Handler());
        activityRef = new WeakReference<Activity>(activity);
        this.showGuide = showGuide;
        resultCode = 0;
        resultData = null;
    }

    @Override
    protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        this.resultCode = resultCode;
        this.resultData = resultData;
        switch (resultCode) {
            case 1:
                if (showGuide) {
                    Activity activity = activityRef.get();
                    if (null != activity) {
                        QuotaTaskGuideActivity.startLoginQuotaTaskSucessGuildActivity(activity);
                    }
                }
                break;

            case 2:
                if (!FileSystemServiceHelper.hasNetworkError(resultData)) {
                    checkQuotaTask();
                }
                break;

            default:
                break;
        }
    }

    private void checkQuotaTask() {
        new QuotaCheckTask(this).execute();
    }

    public synchronized void flushPendingResult() {
        showGuide = true;
        // After construction resultCode is 0, so a first flush replays (0, null), which the switch
        // ignores; storing RESULT_OK and null afterwards makes a second flush do nothing. Example:
        // a stored code 1 received while showGuide was false opens the guide on flush.
        if ((Activity.RESULT_OK != resultCode) || (null != resultData)) {
            onReceiveResult(resultCode, resultData);
            resultCode = Activity.RESULT_OK;
            resultData = null;
        }
    }

}
