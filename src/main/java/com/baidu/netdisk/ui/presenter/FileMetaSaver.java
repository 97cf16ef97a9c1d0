/*
 * When run, stores the metadata from a get-meta response, then updates the matching offline
 * resource records; both writes use the BDUSS of the current account. The receiver's applyFileMeta
 * writes the response first; afterwards the same files are turned into offline resources and
 * updated by their server URL.
 */
package com.baidu.netdisk.ui.presenter;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FileMetaSaver implements Runnable{

    final File[] files;
    final OfflineResourcesPresenter presenter;
    final GetMetaResponse response;
    final OfflineResourcesPresenter.FileMetaResultReceiver receiver;

    FileMetaSaver(OfflineResourcesPresenter.FileMetaResultReceiver receiver, File[] files,
                     OfflineResourcesPresenter presenter, GetMetaResponse response) {
        this.receiver = receiver;
        this.files = files;
        this.presenter = presenter;
        this.response = response;
    }

    @Override
    public void run() {
        // Starts empty, with capacity for one entry per file.
        ArrayList previewBeans = new ArrayList<>(files.length);
        // Each helper is built with the BDUSS read at run time, so its writes go to the account
        // that is signed in at that moment.
        FileSystemProviderHelper fileSystemHelper =
                    new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
        receiver.applyFileMeta(presenter.view.getContext(), response, fileSystemHelper, previewBeans);

        List<File> fileList = Arrays.asList(files);
        ArrayList<OfflineResource> resources = OfflineResource.fromFileList(fileList, true);
        ResourcesProviderHelper provider =
                new ResourcesProviderHelper(AccountUtils.getInstance().getBduss());
        provider.updateOfflineResourcesByServerUrl(presenter.view.getContext(), resources);
    }
}
