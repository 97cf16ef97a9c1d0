/*
 * Runs the follow-up work for a metadata response. It first has the receiver build file-system
 * operations from the response. It then turns each non-empty requested path into an offline
 * resource and inserts them through the resource provider. Paths that match an entry in files
 * reuse that File, and other paths get a new File carrying only the path. After the insert it
 * starts the shared task progress polling and sends a local broadcast, so both run only once the
 * new rows exist.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;

import java.util.ArrayList;
import java.util.List;

class FileMetaSyncRunnable implements Runnable {

    /**
     * Set once by the constructor and read only in run. The receiver also supplies the requested
     * paths.
     */
    final WapResourcePresenter.FileMetaResultReceiver receiver;
    final File[] files;
    final WapResourcePresenter presenter;
    final GetMetaResponse response;

    FileMetaSyncRunnable(
            WapResourcePresenter.FileMetaResultReceiver receiver,
            File[] files, WapResourcePresenter presenter,
            GetMetaResponse response) {
        this.receiver = receiver;
        this.files = files;
        this.presenter = presenter;
        this.response = response;
    }

    @Override
    public void run() {
        // files.length is only the starting capacity; buildFileOperations fills the list.
        ArrayList operations = new ArrayList<>(files.length);

        FileSystemProviderHelper providerHelper = new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
        receiver.buildFileOperations(presenter.view.getContext(),
                response, providerHelper, operations);

        ArrayList<File> fileList = new ArrayList<>();
        // Gives one File per non-empty path, in receiver.paths order, so a repeated path yields a
        // repeated entry. Example: paths [a, "", b] with files holding only b gives [new File(a),
        // b from files].
        for (String pathItem : receiver.paths) {
            if (TextUtils.isEmpty(pathItem)) {
                continue;
            }
            boolean resultIsGet = false;
            // The first File whose path equals the requested path is used, and any later match is
            // ignored.
            for (File fileItem : files) {
                if (pathItem.equals(fileItem.path)) {
                    fileList.add(fileItem);
                    resultIsGet = true;
                    break;
                }
            }
            if (!resultIsGet) {
                File fileItem = new File();
                fileItem.path = pathItem;
                fileList.add(fileItem);
            }
        }


        // Inserting happens only after the full list is built, so the provider gets all resources
        // in one call.
        ResourcesProviderHelper resourcesProviderHelper = new ResourcesProviderHelper(AccountUtils.getInstance().getBduss());
        List<OfflineResource> resources = OfflineResource.fromFileList(fileList, true);
        resourcesProviderHelper.insertOfflineResources(presenter.view.getContext(), resources);

        // 开始轮询
        RestTaskProgressQueryPolling.getInstance().startPolling();
        // 发送通知
        LocalBroadcastManager.getInstance(presenter.view.getContext()).sendBroadcast(new Intent("com.baidu.netdisk.ACTION_NEW_FINISH_OFFLINE_TASK"));
    }
}
