/*
 * Background task that records the paths held by a FileMetaResultReceiver as offline resources,
 * then starts task-progress polling and announces the change. It wraps each path in a bare File
 * with only path set. It converts the list with OfflineResource.fromFileList(files, false) and
 * inserts it through a ResourcesProviderHelper built for the current account's bduss.
 * WapResourcePresenter starts it on a new thread when the file-meta request fails.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;

import java.util.ArrayList;

class FinishOfflineTaskRunnable implements Runnable {
    final WapResourcePresenter.FileMetaResultReceiver receiver;
    final WapResourcePresenter presenter;

    FinishOfflineTaskRunnable(WapResourcePresenter.FileMetaResultReceiver receiver, WapResourcePresenter presenter) {
        this.receiver = receiver;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        String bduss = AccountUtils.getInstance().getBduss();
        ResourcesProviderHelper resourcesProviderHelper = new ResourcesProviderHelper(bduss);
        ArrayList<File> files = new ArrayList<File>();
        int size = receiver.paths.size();
        for (int index = 0; index < size; ++index) {
            File file = new File();
            file.path = receiver.paths.get(index);
            files.add(file);
        }
        resourcesProviderHelper.insertOfflineResources(presenter.view.getContext(),
                OfflineResource.fromFileList(files, false));
        RestTaskProgressQueryPolling.getInstance().startPolling();
        // The intent goes through LocalBroadcastManager, so only receivers registered inside this
        // app process see it.
        LocalBroadcastManager.getInstance(presenter.view.getContext()).sendBroadcast(
                new Intent("com.baidu.netdisk.ACTION_NEW_FINISH_OFFLINE_TASK"));
    }
}
