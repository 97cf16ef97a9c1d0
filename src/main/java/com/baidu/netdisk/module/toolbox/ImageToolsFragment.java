/*
 * Shows the installed image tools as a grid of icons. The data comes from two CursorLoaders on the
 * account-scoped strengthen-app URI: one for image-type apps marked installed, one for those not
 * installed. The count from the not-installed query decides whether the installed cursor gets an
 * extra row with app_id Integer.MAX_VALUE, which the adapter draws as a "more" entry. Both loaders
 * start from onCreateView and are destroyed in onDestroy. A host can hear about each finished
 * installed load through DataLoadFinishListener.
 */
package com.baidu.netdisk.module.toolbox;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemContract.StrengthenAppQuery;
import com.baidu.netdisk.provider.ProviderUris;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk_ss.R;

/**
 * 图片工具模块
 */
public class ImageToolsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ImageToolsFragment";

    /**
     * Called after each installed-tools load, once the grid's cursor has been swapped.
     */
    public interface DataLoadFinishListener {
        void onLoadFinish();
    }

    private static final int INSTALLED_LOADER_ID = 0;
    private static final int NOT_INSTALLED_LOADER_ID = 1;

    private static final String TYPE_OF_IMAGE = "1";
    private static final String TAG_OF_INSTALLED = "1";
    private static final String TAG_OF_NOT_INSTALLED = "0";

    /**
     * -1 means the not-installed count is not known yet. It counts as nonzero, so the "more" row
     * is shown until a load reports zero.
     */
    private int mNotInstallCount = -1;

    private TextView mIamgeToolsInfo;
    private GridView mImageToolsGrid;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Row count of the last installed load, not counting the "more" row.
     */
    public int mToolsCount;
    private Cursor mNotInstallCursor;
    private DataLoadFinishListener listener;

    public void setDataLoadFinishListener(DataLoadFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayoutView = inflater
                .inflate(R.layout.fragment_image_tools, null, false);
        mIamgeToolsInfo = (TextView) mLayoutView
                .findViewById(R.id.image_tools_info);
        mImageToolsGrid = (GridView) mLayoutView
                .findViewById(R.id.image_tools_grid);
        InstalledToolssAdapter adapter = new InstalledToolssAdapter(this, getContext());
        mImageToolsGrid.setAdapter(adapter);
        mImageToolsGrid.setOnItemClickListener(mListener);
        initData();
        return mLayoutView;
    }

    @Override
    public void onDestroy() {
        // The loaders belong to the activity's loader manager, not the fragment's own one, so they
        // are destroyed explicitly. Otherwise they would stay with the activity after this
        // fragment is gone.
        getActivity().getSupportLoaderManager().destroyLoader(INSTALLED_LOADER_ID);
        getActivity().getSupportLoaderManager().destroyLoader(NOT_INSTALLED_LOADER_ID);
        super.onDestroy();
    }

    private void initData() {
        // The not-installed loader starts first so its count may be ready when the installed load
        // finishes. If it is not ready, the not-installed branch below reloads the installed grid.
        getActivity().getSupportLoaderManager().initLoader(NOT_INSTALLED_LOADER_ID, null, this);
        getActivity().getSupportLoaderManager().initLoader(INSTALLED_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both queries use the same URI and differ only in the is_install argument.
        Uri uri = ProviderUris.getStrengthenAppUri(AccountUtils.getInstance().getBduss());
        CursorLoader loader = null;
        if (id == INSTALLED_LOADER_ID) {
            loader = new CursorLoader(getActivity()
                    .getApplicationContext(), uri, StrengthenAppQuery.PROJECTION,
                    "type = ? and is_install = ?", new String[] { TYPE_OF_IMAGE,
                            TAG_OF_INSTALLED }, "app_id");
        } else if (id == NOT_INSTALLED_LOADER_ID) {
            loader = new CursorLoader(getActivity()
                    .getApplicationContext(), uri, StrengthenAppQuery.PROJECTION,
                    "type = ? and is_install = ?", new String[] { TYPE_OF_IMAGE,
                            TAG_OF_NOT_INSTALLED }, "app_id");
        }
        // Content-change reloads are coalesced to at most one every 500 ms.
        loader.setUpdateThrottle(500);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == INSTALLED_LOADER_ID) {
            // Counted before the "more" row is merged in, so zero hides the text and the grid.
            mToolsCount = data.getCount();
            if (mToolsCount == 0) {
                mIamgeToolsInfo.setVisibility(View.GONE);
                mImageToolsGrid.setVisibility(View.GONE);
            } else {
                mIamgeToolsInfo.setText(R.string.strengthen_image_tools_info);
                mIamgeToolsInfo.setVisibility(View.VISIBLE);
                mImageToolsGrid.setVisibility(View.VISIBLE);
            }
            Cursor cursor = data;
            // Example: with 3 installed tools and mNotInstallCount of 2 (or still -1), the merged
            // cursor has 4 rows. The last row has only an app_id column, holding
            // Integer.MAX_VALUE. With 0 tools not installed, the grid shows just the 3.
            if (mNotInstallCount != 0) {
                // 追加"更多"入口项
                MatrixCursor matrixCursor = new MatrixCursor(
                        new String[]{"app_id"});
                matrixCursor.addRow(new Integer[] { Integer.MAX_VALUE });
                cursor = new MergeCursor(new Cursor[]{data, matrixCursor});
            }
            ((InstalledToolssAdapter) mImageToolsGrid.getAdapter()).changeCursor(cursor);
            if (listener != null) {
                listener.onLoadFinish();
            }
        } else if (loader.getId() == NOT_INSTALLED_LOADER_ID) {
            // Within this class it is used only by onLoaderReset, which closes it.
            mNotInstallCursor = data;
            int oldCount = mNotInstallCount;
            mNotInstallCount = data.getCount();
            Loader<Cursor> installedLoader = getActivity().getSupportLoaderManager()
                    .getLoader(INSTALLED_LOADER_ID);
            // Compares zero against nonzero, not the exact counts. A change from -1 to 0 triggers
            // a reload that drops the "more" row. A change from 2 to 5 does not, because the row
            // is already there.
            if ((oldCount != 0) != (mNotInstallCount != 0) && installedLoader != null) {
                // Reload the installed grid so the "more" entry follows the new count.
                installedLoader.onContentChanged();
            }
        }
    }

    /**
     * Runs for either loader. It clears the grid's cursor and closes the saved not-installed
     * cursor, then nulls the field so a second reset does not close it again.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((InstalledToolssAdapter) mImageToolsGrid.getAdapter()).changeCursor(null);
        if (mNotInstallCursor != null) {
            mNotInstallCursor.close();
            mNotInstallCursor = null;
        }
    }

    /**
     * mListener is read only in onCreateView, so this call must come before the view is created to
     * take effect.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

}
