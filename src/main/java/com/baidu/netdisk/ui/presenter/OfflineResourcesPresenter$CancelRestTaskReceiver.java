package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class OfflineResourcesPresenter$CancelRestTaskReceiver extends
        ResultReceiver {
    /** 取消单个离线下载任务 */

    OfflineResourcesPresenter presenter;

    public OfflineResourcesPresenter$CancelRestTaskReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Results that arrive once the view is destroying are dropped, and the view is left
        // untouched.
        if (presenter == null || presenter.view.isDestroying()) {
            return;
        }
        NetdiskLog.i(OfflineResourcesPresenter.TAG, "CancelRestTaskReceiver::onReceiveResult:: resultCode " + resultCode);
        switch (resultCode) {
            case 1:
                String taskId = FileSystemServiceHelper.getRestTaskId(resultData);
                NetdiskLog.i(OfflineResourcesPresenter.TAG, "CancelRestTaskReceiver::onReceiveResult::taskId " + taskId);
                if (!TextUtils.isEmpty(taskId)) {
                    // Local cleanup of the cancelled task runs on the worker. An empty id skips
                    // the cleanup, but the success message still shows.
                    presenter.runOnWorker(new CancelledTaskCleaner(this, taskId));
                }
                presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.already_cancel));
                break;
            default:
                boolean isNetworkError = FileSystemServiceHelper
                        .hasNetworkError(resultData);
                // A network error shows its own message. Success and every failure reach
                // stopProgress(3).
                if (isNetworkError) {
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                } else {
                    presenter.view.showError(presenter.view.getContext().getString(R.string.cancel_failed));
                }
                break;
        }
        presenter.view.stopProgress(3);
    }
}
