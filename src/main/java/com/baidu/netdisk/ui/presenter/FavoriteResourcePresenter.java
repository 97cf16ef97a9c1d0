/*
 * Connects the favorite-resource view with its data. loadFavorites seeds the table if needed and
 * starts loader 1, stopLoading destroys that loader, and deleteResource removes a row by id for
 * the current account. mergeWithHeader puts one header row in front of whatever cursor the loader
 * delivers.
 */
package com.baidu.netdisk.ui.presenter;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.support.v4.app.LoaderManager;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.ui.view.IFavoriteResourceView;

public class FavoriteResourcePresenter {

    IFavoriteResourceView view;
    LoaderManager loaderManager;

    public FavoriteResourcePresenter(IFavoriteResourceView view,
                                     LoaderManager loaderManager) {
        this.view = view;
        this.loaderManager = loaderManager;
    }

    public void loadFavorites() {
        new FavoriteResourceInitTask(this).execute();
    }

    public void stopLoading() {
        loaderManager.destroyLoader(1);
    }

    public void deleteResource(int id) {
        ResourcesProviderHelper provider = new ResourcesProviderHelper(AccountUtils.getInstance().getBduss());
        // The int id is widened to long for the helper call.
        provider.deleteResourceById(this.view.getContext(), (long) id);
    }

    /**
     * The header row has just an _id column holding "-1"; MergeCursor skips a null second cursor,
     * so a null input gives a header-only list.
     */
    Cursor mergeWithHeader(Cursor cursor) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id"});
        matrixCursor.addRow(new Object[]{"-1"});
        return new MergeCursor(new Cursor[] {matrixCursor, cursor});
    }
}
