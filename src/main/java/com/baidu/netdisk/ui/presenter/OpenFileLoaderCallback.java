/*
 * Looks up one file row by fid through a CursorLoader and opens it. A video path is first offered
 * to the presenter's processOpenFile. Any other file, or a video the presenter declines, goes to
 * OpenFileHelper. The presenter is held weakly, and each callback re-reads it and does nothing
 * once it is gone. While the presenter is alive, every finished load stops progress indicator 4
 * and destroys the OPEN_FILE_LOADER_ID loader, whether it succeeds or fails, so the next open runs
 * a fresh query.
 */
package com.baidu.netdisk.ui.presenter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;

class OpenFileLoaderCallback implements LoaderManager.LoaderCallbacks {
    /**
     * Weak so a pending load does not keep the presenter from being collected.
     */
    private WeakReference<OfflineResourcesPresenter> presenterRef;

    /**
     * Bound as the only argument of the fid=? selection.
     */
    private String fileId;

    public OpenFileLoaderCallback(OfflineResourcesPresenter presenter, String fid) {
        presenterRef = new WeakReference<OfflineResourcesPresenter>(presenter);
        this.fileId = fid;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final OfflineResourcesPresenter presenter = presenterRef.get();
        // Returning null here means no loader is created when the presenter is gone or its view is
        // being destroyed.
        if(null == presenter || presenter.view.isDestroying()) {
            return null;
        }

        // args must be non-null and carry the content URI to query under this key.
        final Uri uri = args.getParcelable("com.baidu.netdisk.EXTRA_URI");

        CursorLoader loader = new CursorLoader(presenter.view.getContext(),
                uri,
                FileSystemContract.Query.PROJECTION,
                "fid=?",
                new String[]{fileId},
                null);
        NetdiskLog.debug("OfflineResourcesPresenter", "OpenFileLoader::onCreateLoader");

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {

        // The raw LoaderCallbacks signature delivers the data as Object, so it is cast back to the
        // Cursor this loader produces.
        handleCursor(loader, (Cursor)o);
    }

    public void handleCursor(Loader<Cursor> loader, Cursor cursor) {
        final OfflineResourcesPresenter presenter = presenterRef.get();
        if(null == presenter) {
            return;
        }

        // Stopped before any branch, so both error returns and the open path end the progress
        // display.
        presenter.view.stopProgress(4);
        // No row for this fid is reported as a missing or deleted file.
        if(null == cursor || !cursor.moveToFirst()) {
            NetdiskLog.debug("OfflineResourcesPresenter", "OpenFileLoader::onLoadFinished::cursor == null || !cursor.moveToFirst()");
            // 文件不存在
            presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
            presenter.loaderManager.destroyLoader(OfflineResourcesPresenter.OPEN_FILE_LOADER_ID);

            return;
        }

        String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
        // A row with an empty server_path is handled exactly like a missing row.
        if(TextUtils.isEmpty(serverPath)) {
            NetdiskLog.debug("OfflineResourcesPresenter", "OpenFileLoader::onLoadFinished::TextUtils.isEmpty(serverPath)");
            // 文件不存在
            presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
            presenter.loaderManager.destroyLoader(OfflineResourcesPresenter.OPEN_FILE_LOADER_ID);

            return;
        }

        NetdiskLog.debug("OfflineResourcesPresenter", "OpenFileLoader::onLoadFinished::serverPath = " + serverPath);

        // openInApp is tried only for paths isVideoFile accepts. If it returns false, the same
        // cursor goes to OpenFileHelper.
        if(!NetDiskUtils.isVideoFile(serverPath) || !presenter.processOpenFile(serverPath)) { // 若不能在应用内打开，则交给外部应用
            NetdiskLog.debug("OfflineResourcesPresenter", "OpenFileLoader::onLoadFinished::openIntentActivity");
            // The cursor is still on the first row from moveToFirst, so OpenFileHelper reads the
            // same file.
            OpenFileHelper.getInstance().openFile(cursor, presenter.view.getContext(), false);
        }

        // The loader is destroyed after a single use, so restarting this id later creates a new
        // query instead of reusing this result.
        presenter.loaderManager.destroyLoader(OfflineResourcesPresenter.OPEN_FILE_LOADER_ID);
    }

    /**
     * Nothing to release, because the cursor is not kept after handleCursor returns.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }
}
