/*
 * Loads the fsid column of completed offline rows whose task_category is 3, newest first by
 * create_time, and hands the usable ids to an image preview. The LoaderManager calls
 * onCreateLoader with a Bundle carrying the content Uri under the EXTRA_URI key, then passes the
 * result cursor to loadFsids. loadFsids filters out blank and "0" fsids, starts FsidOpenFileTask
 * with them and this object's loadKey, then destroys a loader through the presenter's
 * loaderManager. The presenter is held weakly, so each step returns early once it has been
 * collected.
 */
package com.baidu.netdisk.ui.presenter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取已完成离线图片资源的fsids
 *
 */
class CompletedFsidLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    /**
     * Weak so a pending load does not keep the presenter alive.
     */
    private WeakReference<OfflineResourcesPresenter> presenterRef;
    /**
     * Read by FsidOpenFileTask when it builds the preview loader.
     */
    String loadKey;

    public CompletedFsidLoaderCallbacks(OfflineResourcesPresenter presenter, String loadKey) {
        this.presenterRef = new WeakReference<>(presenter);
        this.loadKey = loadKey;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // With no live presenter, or a view being destroyed, null is returned and no query runs.
        OfflineResourcesPresenter presenter = presenterRef.get();
        if (presenter != null && !presenter.view.isDestroying()) {
            // args must be non-null here; the Uri stored under this key decides which table is
            // queried.
            Uri uri = (Uri) args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            loader = new CursorLoader(presenter.view.getContext(), uri,
                    new String[]{"fsid"},
                    "status=? AND task_category=?",
                    new String[]{String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue()),
                            String.valueOf(3)}, "create_time DESC");
            NetdiskLog.debug("OfflineResourcesPresenter", "OfflineDBImageLoader::onCreateLoader");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadFsids(loader, (Cursor) data);
    }

    /**
     * 加载fsid
     */
    public void loadFsids(Loader<Cursor> loader, Cursor cursor) {
        OfflineResourcesPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }
        NetdiskLog.debug("OfflineResourcesPresenter", "OfflineDBImageLoader::onLoadFinished");
        // A null cursor stops progress indicator 4 and opens nothing.
        if (cursor == null) {
            presenter.view.stopProgress(4);
            NetdiskLog.debug("OfflineResourcesPresenter", "OfflineDBImageLoader::onLoadFinished::cursor == null");
            return;
        }
        List<String> fsids = new ArrayList<>();
        while (cursor.moveToNext()) {
            String fsid = cursor.getString(cursor.getColumnIndex("fsid"));
            // Blank and "0" values are skipped, so rows "0", "" and "12" yield only "12".
            if (!TextUtils.isEmpty(fsid) && !fsid.equals("0")) {
                fsids.add(fsid);
            }
        }
        // Preview creation runs off the main thread in FsidOpenFileTask, which also stops progress
        // indicator 4 when it finishes.
        new FsidOpenFileTask(this, presenter, fsids).execute();
        presenter.loaderManager.destroyLoader(OfflineResourcesPresenter.SERVER_URL_LOADER_ID);
        NetdiskLog.debug("OfflineResourcesPresenter", "OfflineDBImageLoader::onLoadFinished::fsids " + fsids.size());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
