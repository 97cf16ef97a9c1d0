/*
 * Reports the outcome of a task-progress query. It stops progress slot 1 for every code past the
 * guard. Code 1 shows the refreshed message and showSuccess(1000). Other codes show a network or
 * refresh-failure message, without the integer showError call the list receiver adds.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.service.FileMetaService;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class QueryTaskProgressReceiver extends ResultReceiver {

    private OfflineResourcesPresenter presenter;

    public QueryTaskProgressReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (presenter == null || presenter.view.isDestroying()) {
            return;
        }

        NetdiskLog.debug("OfflineResourcesPresenter", "QueryTaskProgressReceiver ::onReceiveResult " + resultCode);
        // Placed before the switch so the indicator clears on success and failure alike.
        presenter.view.stopProgress(1);

        switch (resultCode) {
            case 1:
                presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.saving_offset_refreshed));
                presenter.view.showSuccess(1000);
                break;
            default:
                if (FileMetaService.isNetworkError(resultData))
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                else
                    presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.saving_offset_failed));
                break;
        }
    }
}
