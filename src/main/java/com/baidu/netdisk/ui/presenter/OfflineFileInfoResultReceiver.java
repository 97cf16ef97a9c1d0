/*
 * Opens an offline resource after its task info arrives. On result code 1 the response becomes a
 * ResourceItem list, which is saved in the background through an OfflineResourceDao built for the
 * current account's uid. The first item's server path is then passed to openByServerPath. An empty
 * list or empty path stops progress slot 4 and shows error -1000 instead. Other codes stop
 * progress and show a network message, or log the error number and show -1000.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;
import com.baidu.netdisk.model.resources.ResourceItem;
import com.baidu.netdisk.provider.resources.OfflineResourceDao;
import com.baidu.netdisk.service.FileMetaService;
import com.baidu.netdisk.util.ListUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

class OfflineFileInfoResultReceiver extends ResultReceiver {

    OfflineResourcesPresenter presenter;
    public OfflineFileInfoResultReceiver(Handler handler, OfflineResourcesPresenter presenter) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (presenter == null || presenter.view.isDestroying())
            return;

        NetdiskLog.debug("OfflineResourcesPresenter", "OfflineFileInfoResultReceiver::onReceiveResult = " + resultCode);
        if (resultCode == 1) {
            QueryRestTaskListResponse response = FileMetaService.getQueryRestTaskListResponse(resultData);
            String userId = AccountUtils.getInstance().getUid();
            OfflineResourceDao dao = new OfflineResourceDao(userId);
            ArrayList<ResourceItem> resources = ResourceItem.fromResponse(response);
            NetdiskLog.debug("OfflineResourcesPresenter", "OfflineFileInfoResultReceiver::onReceiveResult response =" + response);
            // Returns before anything is saved, so an empty response leaves stored resources
            // untouched.
            if (ListUtils.isEmpty(resources)) {
                NetdiskLog.debug("OfflineResourcesPresenter", " resources == null ");
                presenter.view.stopProgress(4);
                presenter.view.showError(-1000);
                return;
            }
            presenter.runInBackground(new SaveOfflineResourcesRunnable(this, dao,  resources));
            // Only the first item's path is opened, though every item was queued for saving.
            String serverPath = resources.get(0).serverPath;
            if (TextUtils.isEmpty(serverPath)) {
                presenter.view.stopProgress(4);
                presenter.view.showError(-1000);
            } else {
                presenter.openByServerPath(serverPath);
            }

        } else {
            presenter.view.stopProgress(4);
            if (FileMetaService.isNetworkError(resultData))
                presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
            else {
                // Bundle.getInt yields 0 when the error key is absent.
                NetdiskLog.debug("OfflineResourcesPresenter", "OfflineFileInfoResultReceiver::onReceiveResult errno = " + resultData.getInt("com.baidu.netdisk.EXTRA_ERROR"));
                presenter.view.showError(-1000);
            }
        }
    }
}
