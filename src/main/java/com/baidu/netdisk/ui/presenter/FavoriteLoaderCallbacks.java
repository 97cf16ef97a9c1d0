/*
 * Provides the cursor loader for favorite resources stored under the root parent path "/", sorted
 * by position descending, for the account from getBduss. Every load result and every reset is
 * pushed to the view through mergeWithHeader, so the list starts with a header row; nothing is
 * pushed while the view is destroying.
 */
package com.baidu.netdisk.ui.presenter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.FavoriteResourceUri;

class FavoriteLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    /**
     * Used only to reach its presenter, which supplies the view context and the header merge.
     */
    final FavoriteResourceInitTask task;

    FavoriteLoaderCallbacks(FavoriteResourceInitTask task) {
        this.task = task;
    }

    @Override
    public void onLoadFinished(final Loader loader, Object data) {
        refreshFromCursor(loader, (Cursor) data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = FavoriteResourceUri.buildUri(AccountUtils.getInstance().getBduss());
        return new CursorLoader(task.presenter.view.getContext(), uri, null, "parent_path =?",
                new String[] { "/" }, "position DESC");
    }

    public void refreshFromCursor(final Loader<Cursor> loader, final Cursor cursor) {

        // Checked first so a late result does not refresh a view being torn down.
        if (task.presenter.view.isDestroying()) return;
        task.presenter.view.refreshData(task.presenter.mergeWithHeader(cursor));
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (task.presenter.view.isDestroying()) return;
        // After a reset the view gets the header row alone, with no data rows.
        task.presenter.view.refreshData(task.presenter.mergeWithHeader(null));
    }
}
