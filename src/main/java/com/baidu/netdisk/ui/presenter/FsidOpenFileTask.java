/*
 * Builds an image preview loader from a list of fsids off the main thread and then shows it.
 * doInBackground calls OfflineImagePreviewBeanLoader.create with the view context, the callbacks'
 * loadKey and the fsids; onPostExecute stops progress indicator 4 and hands the result to
 * OpenFileHelper for preview.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.AsyncTask;

import com.baidu.netdisk.util.openfile.OfflineImagePreviewBeanLoader;
import com.baidu.netdisk.util.openfile.OpenFileHelper;

import java.util.List;

/**
 * 打开图片
 *
 */
class FsidOpenFileTask extends AsyncTask<Void, Void, OfflineImagePreviewBeanLoader> {

    /**
     * Holds the non-blank fsids other than "0" that CompletedFsidLoaderCallbacks collected.
     */
    final List fsids;
    final CompletedFsidLoaderCallbacks loaderCallbacks;
    final OfflineResourcesPresenter presenter;

    FsidOpenFileTask(CompletedFsidLoaderCallbacks loaderCallbacks, OfflineResourcesPresenter presenter, List fsids) {
        this.loaderCallbacks = loaderCallbacks;
        this.presenter = presenter;
        this.fsids = fsids;
    }

    @Override
    protected OfflineImagePreviewBeanLoader doInBackground(Void... params) {
        return openFiles(params);
    }

    @Override
    protected void onPostExecute(OfflineImagePreviewBeanLoader offlineImagePreviewBeanLoader) {
        handleOpenResult(offlineImagePreviewBeanLoader);
    }

    protected OfflineImagePreviewBeanLoader openFiles(Void... params) {
        return OfflineImagePreviewBeanLoader.create(
                presenter.view.getContext(), loaderCallbacks.loadKey, fsids);
    }

    /**
     * Runs on the main thread because onPostExecute calls it; progress stops before the preview
     * opens.
     */
    protected void handleOpenResult(OfflineImagePreviewBeanLoader loader) {
        super.onPostExecute(loader);
        presenter.view.stopProgress(4);
        OpenFileHelper.getInstance().showImagePreview(presenter.view.getContext(), loader);
    }
}
