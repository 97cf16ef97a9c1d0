package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;
import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

/**
 * Handles the task lookup started by getOfflineFileInfo and continues the open with the task's
 * save path.
 */
class OfflineResourcesPresenter$OfflineFileInfoResultReceiver extends
        ResultReceiver {
    /** 查询离线任务信息后的回调 */
    OfflineResourcesPresenter presenter;

    public OfflineResourcesPresenter$OfflineFileInfoResultReceiver(Handler handler, OfflineResourcesPresenter presenter) {
            super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (presenter == null || presenter.view.isDestroying()) {
            return;
        }
        NetdiskLog.i(OfflineResourcesPresenter.TAG, "OfflineFileInfoResultReceiver::onReceiveResult = "
                        + resultCode);
        if (resultCode == 1) {
            QueryRestTaskListResponse response = FileSystemServiceHelper.getQueryRestTaskListResponse(resultData);
            String bduss = AccountUtils.getInstance().getBduss();
            ResourcesProviderHelper helper = new ResourcesProviderHelper(bduss);
            final ArrayList<OfflineResource> resources = OfflineResource
                    .fromQueryRestTaskList(response);
            NetdiskLog
                    .i(OfflineResourcesPresenter.TAG,
                            "OfflineFileInfoResultReceiver::onReceiveResult response ="
                                    + response);
            // An empty result stops progress 4 and shows the -1000 error.
            if (CollectionUtils.isEmpty(resources)) {
                NetdiskLog.i(OfflineResourcesPresenter.TAG, " resources == null ");
                presenter.view.stopProgress(4);
                presenter.view.showError(-1000);
                return;
            }
            // Rows are written on the worker while the open goes on. Only the first resource's
            // savePath is used, since a single task id was queried.
            presenter.runOnWorker(new OfflineFileInfoRunnable2(this, helper, resources));
            String savePath = resources.get(0).savePath;
            if (TextUtils.isEmpty(savePath)) {
                presenter.view.stopProgress(4);
                presenter.view.showError(-1000);
                return;
            }
            // getMetaOpen resolves the path to an fsid through ServerUrlLoaderCallbacks before
            // opening.
            presenter.getMetaOpen(savePath);
        } else {
            presenter.view.stopProgress(4);
            boolean isNetworkError = FileSystemServiceHelper
                    .hasNetworkError(resultData);
            if (isNetworkError) {
                presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
            } else {
                // errno is only logged. Every non-network failure shows the same -1000 error.
                int errno = resultData
                        .getInt("com.baidu.netdisk.EXTRA_ERROR");
                NetdiskLog
                        .i(OfflineResourcesPresenter.TAG,
                                "OfflineFileInfoResultReceiver::onReceiveResult errno = "
                                        + errno);
                presenter.view.showError(-1000);
            }
        }
    }
}
