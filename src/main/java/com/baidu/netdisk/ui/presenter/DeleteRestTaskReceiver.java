/*
 * Handles the reply to a clear-all request. Result code 1 passes the returned id list to a
 * background DeleteRestTaskRunnable and shows a success message. Other codes show a network or
 * clear-failure error.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.service.FileMetaService;
import com.baidu.netdisk.util.ListUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

class DeleteRestTaskReceiver extends ResultReceiver {

    OfflineResourcesPresenter presenter;
    public DeleteRestTaskReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (presenter == null || presenter.view.isDestroying())
            return;

        // Progress is stopped before the switch, so every result code past the guard clears it.
        presenter.view.stopProgress(3);

        switch (resultCode){
            case 1:
                ArrayList<String> ids = resultData.getStringArrayList("com.baidu.netdisk.EXTRA_RESULT");
                // A null or empty id list schedules no background work, yet success is still
                // reported.
                if (ListUtils.isNotEmpty(ids))
                    presenter.runInBackground(new DeleteRestTaskRunnable(this,ids));
                presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.already_clear_all));
                break;
            default:
                if (FileMetaService.isNetworkError(resultData))
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                else
                    presenter.view.showError(presenter.view.getContext().getString(R.string.clear_all_failed));
                break;
        }
    }
}
