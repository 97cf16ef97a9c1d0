package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

/**
 * Handles the progress query for DOWNLOADING tasks started by queryRestTaskProgress.
 */
class OfflineResourcesPresenter$QueryTaskProgressReceiver extends
        ResultReceiver {
    private OfflineResourcesPresenter presenter;

    public OfflineResourcesPresenter$QueryTaskProgressReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (presenter == null || presenter.view.isDestroying()) {
            return;
        }
        NetdiskLog.i(OfflineResourcesPresenter.TAG, "QueryTaskProgressReceiver ::onReceiveResult " + resultCode);
        // Progress 1 is stopped before the switch, so it clears whatever the result.
        presenter.view.stopProgress(1);
        switch (resultCode) {
            case 1:
                presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.saving_offset_refreshed));
                presenter.view.showSuccess(1000);
                break;

            default:
                // On failure this receiver sends no showError(1000), unlike
                // ListRestTaskProgressReceiver. Only the message is shown.
                boolean isNetworkError = FileSystemServiceHelper
                        .hasNetworkError(resultData);
                if (isNetworkError) {
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                    break;
                }
                presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.saving_offset_failed));
                break;
        }
    }
}
