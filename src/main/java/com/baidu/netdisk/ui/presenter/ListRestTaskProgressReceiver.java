/*
 * Reports the outcome of a list-refresh request. It always stops progress slot 1 first. Code 1
 * shows the refreshed message plus showSuccess(1000). Other codes call showError(1000), then show
 * a network or refresh-failure message.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.service.FileMetaService;
import com.baidu.netdisk_ss.R;

class ListRestTaskProgressReceiver extends ResultReceiver {

    private OfflineResourcesPresenter presenter;

    public ListRestTaskProgressReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (presenter == null || presenter.view.isDestroying())
            return;

        // Stopped before the switch so both outcomes clear the indicator.
        presenter.view.stopProgress(1);

        switch (resultCode) {
            case 1:
                presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.saving_offset_refreshed));
                presenter.view.showSuccess(1000);
                break;
            default:
                // On every failure the integer code is raised before the text message, whichever
                // message follows.
                presenter.view.showError(1000);
                if (FileMetaService.isNetworkError(resultData))
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                else
                    presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.saving_offset_failed));
                break;
        }
    }
}
