package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk_ss.R;

/**
 * 得到离线进度
 *
 */
class OfflineResourcesPresenter$ListRestTaskProgressReceiver extends
        ResultReceiver {

    private OfflineResourcesPresenter presenter;

    public OfflineResourcesPresenter$ListRestTaskProgressReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (presenter == null || presenter.view.isDestroying()) {
            return;
        }
        // Progress 1 from listRestTasks is stopped first, so it clears on every result.
        presenter.view.stopProgress(1);
        switch (resultCode) {
            case 1:
                presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.saving_offset_refreshed));
                presenter.view.showSuccess(1000);
                break;

            default:
                // showError(1000) is sent for every failure before the message is chosen. A
                // network error shows the network message instead of saving_offset_failed.
                presenter.view.showError(1000);
                boolean isNetworkError = FileSystemServiceHelper
                        .hasNetworkError(resultData);
                if (isNetworkError) {
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                    return;
                }
                presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.saving_offset_failed));
                break;
        }
    }
}
