package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

class OfflineResourcesPresenter$DeleteRestTaskReceiver extends ResultReceiver {
    /** 清空所有离线任务 */

    OfflineResourcesPresenter presenter;

    public OfflineResourcesPresenter$DeleteRestTaskReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (presenter == null || presenter.view.isDestroying()) {
            return;
        }
        // Progress 3 is stopped before the switch, so every outcome clears it.
        presenter.view.stopProgress(3);
        switch (resultCode) {
            case 1:
                ArrayList<String> list = resultData
                        .getStringArrayList("com.baidu.netdisk.EXTRA_RESULT");
                // The ids under EXTRA_RESULT go to DeletedTasksCleaner on the worker. A null or
                // empty list skips the cleanup, but success is still shown.
                if (CollectionUtils.isNotEmpty(list)) {
                    presenter.runOnWorker(new DeletedTasksCleaner(this, list));
                }

                presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.already_clear_all));
                break;
            default:
                boolean isNetworkError = FileSystemServiceHelper
                        .hasNetworkError(resultData);
                if (isNetworkError) {
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                    break;
                }
                presenter.view.showError(presenter.view.getContext().getString(R.string.clear_all_failed));
                break;
        }
    }
}
