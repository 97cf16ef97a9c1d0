/*
 * Handles the reply to a cancel request on the given handler. Result code 1 hands the returned
 * task id to a background CancelTaskRunnable and shows the "already cancelled" message. Any other
 * code shows a network error or a cancel-failure message. Every path past the guard stops progress
 * slot 3 once.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.service.FileMetaService;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class CancelRestTaskReceiver extends ResultReceiver {
    OfflineResourcesPresenter presenter;
    public CancelRestTaskReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Drops the result when no presenter was given or its view is being torn down, so nothing
        // touches a dying view.
        if (presenter == null || presenter.view.isDestroying())
            return;

        NetdiskLog.debug("OfflineResourcesPresenter", "CancelRestTaskReceiver::onReceiveResult:: resultCode " + resultCode);
        switch (resultCode){
            case 1:
                String taskId = FileMetaService.getTaskId(resultData);
                NetdiskLog.debug("OfflineResourcesPresenter", "CancelRestTaskReceiver::onReceiveResult::taskId " + taskId);
                // A null or empty task id skips the background work, but the success message below
                // is still shown.
                if (!TextUtils.isEmpty(taskId))
                    presenter.runInBackground(new CancelTaskRunnable(this,taskId));
                presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.already_cancel));
                break;
            default:
                // The network branch stops progress and returns early, so it does not reach the
                // shared stopProgress call below.
                if (FileMetaService.isNetworkError(resultData)) {
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                    presenter.view.stopProgress(3);
                    return;
                }
                presenter.view.showError(presenter.view.getContext().getString(R.string.cancel_failed));
                break;
        }
        presenter.view.stopProgress(3);
    }
}
