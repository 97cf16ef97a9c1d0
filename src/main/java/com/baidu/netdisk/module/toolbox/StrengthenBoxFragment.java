/*
 * Shows three category entries (image, doc, music), each a StrengthenItemView given the package
 * names of installed apps of that type. One CursorLoader on the activity's loader manager reads
 * the installed rows, excluding one fixed title. onLoadFinished groups package names by the type
 * column, then sets each view's package list, its "new" mark and its folder icon state. The static
 * sImageNew, sDocNew and sMusicNew flags are shared with StrengthenAppList, which clears one when
 * its category is opened. A category is marked new only while it has no installed apps and its
 * flag is still true.
 */
package com.baidu.netdisk.module.toolbox;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.ProviderUris;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加强box view
 * 按类别展示已安装的加强app
 */
public class StrengthenBoxFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, IStrengthenBoxView {

    private static final String TAG = "StrengthenBoxFragment";
    /**
     * Selection value matched against is_install.
     */
    private static final String TAG_OF_INSTALLED = "1";

    /**
     * Registered on the host activity's loader manager, so the loader's life follows the activity;
     * onDestroy removes it.
     */
    private static final int INSTALLED_LOADER_ID = 0;
    
    /**
     * These match the type column and the category ids handled by StrengthenAppList.initInfo.
     */
    private static final int TYPE_OF_IMAGE = 1;
    private static final int TYPE_OF_DOC = 2;
    private static final int TYPE_OF_MUSIC = 3;

    /**
     * True until StrengthenAppList opens that category; they are static, so only a new process
     * sets them back to true.
     */
    public static boolean sImageNew = true;
    public static boolean sDocNew = true;
    public static boolean sMusicNew = true;
    private StrengthenItemView mImageType;
    private StrengthenItemView mDocType;
    private StrengthenItemView mMusicType;

    
    /**
     * Last delivered cursor, closed in onLoaderReset.
     */
    private Cursor mCursor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.fragment_toolbox_strengthen,
                null, false);
        mImageType = (StrengthenItemView) mLayoutView
                .findViewById(R.id.strengthen_type_image);
        mDocType = (StrengthenItemView) mLayoutView
                .findViewById(R.id.strengthen_type_doc);
        mMusicType = (StrengthenItemView) mLayoutView
                .findViewById(R.id.strengthen_type_music);
        return mLayoutView;
    }

    @Override
    public void onResume() {
        // get apps list
        initPackageNames();
        super.onResume();
    }

    /**
     * get new instance
     * 
     * @return StrengthenBoxFragment
     */
    public static StrengthenBoxFragment newInstance() {
        return new StrengthenBoxFragment();
    }

    private void initPackageNames() {
        getActivity().getSupportLoaderManager().initLoader(INSTALLED_LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {
        getActivity().getSupportLoaderManager().destroyLoader(INSTALLED_LOADER_ID);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        // Uses the same per-account list URI as StrengthenAppList, but without a type filter.
        uri = ProviderUris.getStrengthenAppListUri(AccountUtils.getInstance()
                .getBduss());
        CursorLoader loader = new CursorLoader(getActivity()
                .getApplicationContext(), uri,
                FileSystemContract.StrengthenAppQuery.PROJECTION,
                "is_install = ? and app_title != ?", new String[] {
                        TAG_OF_INSTALLED, "ES文件浏览器"
                }, "app_id");
        loader.setUpdateThrottle(500L);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            List<String> appImages = new ArrayList<String>();
            List<String> appDocs = new ArrayList<String>();
            List<String> appMusics = new ArrayList<String>();
            mCursor = cursor;
            // Column 10 holds the package name and column 9 the type; rows of any other type are
            // skipped. An empty cursor leaves all three lists empty.
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor
                            .getString(10);
                    switch (cursor
                            .getInt(9)) {
                    case TYPE_OF_IMAGE:
                        appImages.add(packageName);
                        break;
                    case TYPE_OF_DOC:
                        appDocs.add(packageName);
                        break;
                    case TYPE_OF_MUSIC:
                        appMusics.add(packageName);
                        break;
                    }
                } while (cursor.moveToNext());
            }

            mImageType.setPackageList(appImages);
            mMusicType.setPackageList(appMusics);
            mDocType.setPackageList(appDocs);
            // For example, with no image apps installed and sImageNew still true, the image entry
            // is marked new. After the image list has been opened once, the flag is false and the
            // mark is gone. Any installed image app removes the mark.
            if (appImages.size() == 0) {
                if (sImageNew) {
                    mImageType.setIsNew(true);
                } else {
                    mImageType.setIsNew(false);
                }
            } else {
                mImageType.setIsNew(false);
            }
            
            if (appDocs.size() == 0) {
                if (sDocNew) {
                    mDocType.setIsNew(true);
                } else {
                    mDocType.setIsNew(false);
                }
            } else {
                mDocType.setIsNew(false);
            }
            
            if (appMusics.size() == 0) {
                if (sMusicNew) {
                    mMusicType.setIsNew(true);
                } else {
                    mMusicType.setIsNew(false);
                }
            } else {
                mMusicType.setIsNew(false);
            }
            // Called after the package lists are set, for all three entries.
            mImageType.setIconFolderState();
            mDocType.setIconFolderState();
            mMusicType.setIconFolderState();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Closes the cursor kept from the last onLoadFinished.
        if (mCursor != null) {
            mCursor.close();
        }
    }

}
