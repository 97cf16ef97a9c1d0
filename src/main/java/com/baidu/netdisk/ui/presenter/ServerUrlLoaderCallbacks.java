/*
 * Finds completed offline rows without a usable fsid (null, empty or "0") and asks the file system
 * service for metadata on their server_url values. The LoaderManager calls onCreateLoader with a
 * Bundle whose EXTRA_URI entry names the table, then passes the result cursor to loadServerUrls.
 * That method collects the non-empty URLs, calls getFileMeta2 with a FileMetaResultReceiver
 * carrying the presenter and key, then destroys loader SERVER_URL_LOADER_ID. The presenter is held
 * weakly, so each step returns early once it has been collected.
 */
package com.baidu.netdisk.ui.presenter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 获取已完成但没有fsid的离线资源的serverUrls
 *
 */
class ServerUrlLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    /**
     * Handed to FileMetaResultReceiver with each metadata request.
     */
    private String key;

    private WeakReference<OfflineResourcesPresenter> presenterRef;

    public ServerUrlLoaderCallbacks(OfflineResourcesPresenter presenter, String key) {
        presenterRef = new WeakReference<>(presenter);
        this.key = key;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        OfflineResourcesPresenter presenter = presenterRef.get();
        // With no live presenter, or a view being destroyed, null is returned and no query runs.
        if (presenter != null && !presenter.view.isDestroying()) {
            Uri uri = (Uri) args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            NetdiskLog.debug("OfflineResourcesPresenter", "uri=" + uri);
            loader = new CursorLoader(presenter.view.getContext(), uri,
                    new String[]{"server_url"},
                    "status=? AND (fsid IS NULL OR fsid=? OR fsid=? )",
                    new String[]{String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue()), "", String.valueOf(0)},
                    null);
            NetdiskLog.debug("OfflineResourcesPresenter", "OfflineDBMetaLoader::onCreateLoader");
        }


        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadServerUrls(loader, (Cursor) data);
    }

    /**
     * 加载serverUrl
     */
    public void loadServerUrls(Loader<Cursor> loader, Cursor cursor) {
        OfflineResourcesPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }
        // A null cursor stops progress indicator 4 and sends no request.
        if (cursor == null) {
            presenter.view.stopProgress(4);
            NetdiskLog.debug("OfflineResourcesPresenter", "OfflineDBMetaLoader::onLoadFinished::cursor == null");
            return;
        }
        ArrayList<String> serverPaths = new ArrayList<>();
        while (cursor.moveToNext()) {
            String serverUrl = cursor.getString(cursor.getColumnIndex("server_url"));
            NetdiskLog.debug("OfflineResourcesPresenter", "no fsid serverpath=" + serverUrl);
            // Empty URLs are dropped; if every row lacks one, the request still goes out with an
            // empty list.
            if (!TextUtils.isEmpty(serverUrl)) {
                serverPaths.add(serverUrl);
            }
        }
        FileSystemServiceHelper.getFileMeta2(presenter.view.getContext(),
                new OfflineResourcesPresenter.FileMetaResultReceiver(new Handler(), presenter, key), serverPaths);
        // Destroying its own loader after one result keeps later table changes from triggering
        // more metadata requests.
        presenter.loaderManager.destroyLoader(OfflineResourcesPresenter.SERVER_URL_LOADER_ID);
        NetdiskLog.debug("OfflineResourcesPresenter", "OfflineDBMetaLoader::onLoadFinished::serverPaths " + serverPaths.size());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
