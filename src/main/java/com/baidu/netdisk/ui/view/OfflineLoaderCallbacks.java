/*
 * Loader callbacks that query the offline task list through a CursorLoader and push each result
 * into the activity, or null on reset. The activity is held weakly, so once it is gone
 * onCreateLoader returns null and results are dropped. Only loader id 11 is forwarded; results
 * from any other loader id are ignored.
 */
package com.baidu.netdisk.ui.view;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;

class OfflineLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * A weak reference lets the activity be collected while these callbacks are still registered
     * with the loader manager.
     */
    private WeakReference<OfflineResourcesActivity> activityRef;

    public OfflineLoaderCallbacks(OfflineResourcesActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override // android.support.v4.app.LoaderManager.LoaderCallbacks
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        OfflineResourcesActivity activity = this.activityRef.get();
        if (activity != null) {
            // The caller must pass a Bundle holding the query Uri under this key. A null args
            // Bundle would throw here.
            Uri uri = (Uri) args.getParcelable("com.baidu.netdisk.EXTRA_URI");
            NetdiskLog.debug("OfflineResourcesActivity", "uri=" + uri);
            loader = new CursorLoader(activity, uri, null, null, null, OfflineResourcesActivity.SORT_INDEX);
            // Content changes are delivered at most once every 500 ms, so bursts of updates reach
            // the activity as one result.
            loader.setUpdateThrottle(500L);
        }
        return loader;
    }

    @Override // android.support.v4.app.LoaderManager.LoaderCallbacks
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        deliverCursor(loader, cursor);
    }

    @Override // android.support.v4.app.LoaderManager.LoaderCallbacks
    public void onLoaderReset(Loader<Cursor> loader) {
        OfflineResourcesActivity activity = this.activityRef.get();
        if (activity != null && 11 == loader.getId()) {
            // On reset the activity receives null in place of the cursor being released.
            activity.refreshData(null);
        }
    }

    public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
        OfflineResourcesActivity activity = this.activityRef.get();
        if (activity != null && 11 == loader.getId()) {
            activity.refreshData(cursor);
        }
    }
}
