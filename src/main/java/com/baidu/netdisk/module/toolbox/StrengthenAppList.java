/*
 * Lists the apps of one category, whose type id comes from the intent: 1 image, 2 doc, 3 music.
 * Installed and not-installed apps go into two ListViews, and each list is fed by its own
 * CursorLoader. Both loaders query the same provider URI, filtered by type and install flag and
 * sorted with recommended apps first. initData starts both loaders and asks AppListPresenter to
 * load the list. After every load and on each resume, each list's height is set to the sum of its
 * measured rows so that every row is shown. Static flags make the category tip appear once per
 * process, and opening a category clears the matching "new" flag in StrengthenBoxFragment.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.ProviderUris;
import com.baidu.netdisk.ui.view.IRefreshDataView;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 加强app列表界面
 */
public class StrengthenAppList extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, IRefreshDataView<Cursor>, OnFilePickActivityTitleListener {
    private static final String TAG = "StrengthenAppList";
    
    /**
     * Intent key carrying the category type id.
     */
    public static final String EXTRA_STRENGTHEN_APP_TYPE = "com.baidu.netdisk.EXTRA_STRENGTHEN_APP_TYPE";
    /**
     * -1 means no category was given, and onCreate then finishes the activity.
     */
    private int mTypeId                                  = -1; //type id，加强app类别
    /**
     * onCreateLoader maps NOT_INSTALLED_LOADER_ID to is_install 0 and any other id to 1.
     */
    private static final int INSTALLED_LOADER_ID         = 1;
    private static final int NOT_INSTALLED_LOADER_ID     = 2;
    TextView mStrengthenAppListInfo;
    /**
     * Static, so each flag survives across activity instances; the tip for a category shows on the
     * first open in a process, then the flag stays false.
     */
    private static boolean sShowImageInfo                = true;
    private static boolean sShowDocInfo                  = true;
    private static boolean sShowMusicInfo                = true;
    
    private ListView mInstalledAppsList;
    private ListView mNotInstalledAppsList;
    private TextView mInstalledAppsTitle;
    private TextView mNotInstalledAppsTitle;
    private AppListPresenter mPresenter;
    private CommonTitleBarHelper mTitleManager;
    

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // mPresenter is assigned here, but initData calls loadAppList statically.
        mPresenter = new AppListPresenter(this);
        Intent intent = getIntent();
        if(intent != null) {
            mTypeId = intent.getIntExtra(EXTRA_STRENGTHEN_APP_TYPE, -1);
            NetdiskLog.i(TAG, "get type id :" + mTypeId);
        } else {
            finish();
        }
        if(mTypeId == -1) {
            finish();
        }
        // initTitle uses mStrengthenAppListInfo, which is assigned in initView.
        initData();
        initTitle();
    }
    
    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A list without an adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh, with no convertView, and measured with spec 0, which is
            // MeasureSpec.UNSPECIFIED, so it reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The total adds one divider between each pair of rows plus 20 px. For example, 3 rows of
        // 60 px with 2 px dividers give 180 + 4 + 20 = 204. An empty list gives 20 minus one
        // divider, which the check below raises to 100.
        params.height = totalHeight
            + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 20; // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        if(params.height<100){
            params.height=100;
        }
        listView.setLayoutParams(params);
    }
    
    /**
     * initInfo runs before the listener is set; it needs mTitleManager, which is created just
     * above.
     */
    private void initTitle() {
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        initInfo();
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
    }
    
    /**
     * A type id other than 1, 2 or 3 leaves the title and the tip text unset.
     */
    private void initInfo() {
        switch(mTypeId) {
        case 1:
            mTitleManager.setAlbumText(R.string.title_strengthen_list_type_image);
            mStrengthenAppListInfo.setText(R.string.strengthen_app_type_image_info);
            // Clearing this flag stops StrengthenBoxFragment from marking the image category as
            // new once it is next loaded.
            StrengthenBoxFragment.sImageNew = false;
            if (sShowImageInfo) {
                initInfoState();
                sShowImageInfo = false;
            }  
            setTitle(R.string.title_strengthen_list_type_image);
            break;
        case 2:
            mTitleManager.setAlbumText(R.string.title_strengthen_list_type_doc);
            mStrengthenAppListInfo.setText(R.string.strengthen_app_type_doc_info);
            StrengthenBoxFragment.sDocNew = false;
            if (sShowDocInfo) {
                initInfoState();
                sShowDocInfo = false;
            }
            setTitle(R.string.title_strengthen_list_type_doc);
            break;
        case 3:
            mTitleManager.setAlbumText(R.string.title_strengthen_list_type_music);
            mStrengthenAppListInfo.setText(R.string.strengthen_app_type_music_info);
            StrengthenBoxFragment.sMusicNew = false;
            if (sShowMusicInfo) {
                initInfoState();
                sShowMusicInfo = false;
            }  
            setTitle(R.string.title_strengthen_list_type_music);
            break;
        }
    }
    
    /**
     * Makes the tip visible and hands this activity to DelayHideRunnable on a new background
     * thread.
     */
    private void initInfoState() {
        mStrengthenAppListInfo.setVisibility(View.VISIBLE);
        new Thread(new DelayHideRunnable(this)).start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        //重设已安装与未安装ListView的长度
        setListViewHeightBasedOnChildren(mInstalledAppsList);
        // The heights are recomputed on resume, and both adapters are notified so their rows
        // rebind. The casts assume the adapters that initParam installed.
        setListViewHeightBasedOnChildren(mNotInstalledAppsList);
        ((LocalAppListAdapter)mInstalledAppsList.getAdapter()).notifyDataSetChanged();
        ((RecommendAppListAdapter)mNotInstalledAppsList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_strengthen_applist;
    }

    @Override
    protected void initView(Context context) {
        mInstalledAppsTitle = (TextView) findViewById(R.id.strengthen_list_installed_title);
        mNotInstalledAppsTitle = (TextView) findViewById(R.id.strengthen_list_uninstall_title);
        mInstalledAppsList = (ListView) findViewById(R.id.strengthen_list_installed);
        mNotInstalledAppsList = (ListView) findViewById(R.id.strengthen_list_not_installed);
        mStrengthenAppListInfo = (TextView) findViewById(R.id.tip_layout);
    }

    @Override
    protected void initListener(Context context) {
        mInstalledAppsList.setOnItemClickListener(new LocalAppItemClickListener(this));
        mNotInstalledAppsList.setOnItemClickListener(new RecommendAppItemClickListener(this));
    }

    @Override
    protected void initParam(Context context) {
        // Both adapters start with no cursor; onLoadFinished supplies cursors through
        // changeCursor.
        mInstalledAppsList.setAdapter(new LocalAppListAdapter(this, context, null));
        mNotInstalledAppsList.setAdapter(new RecommendAppListAdapter(this, context, null));
    }
    
    /**
     * Loaders 1 and 2 query local data, and AppListPresenter.loadAppList requests the list from
     * the server.
     */
    public void initData() {
        //数据加载，包括本地数据以及服务器请求数据
        getSupportLoaderManager().initLoader(INSTALLED_LOADER_ID, null, this);
        getSupportLoaderManager().initLoader(NOT_INSTALLED_LOADER_ID, null, this);
        AppListPresenter.loadAppList(getContext());
    }
    
    final void displayImage(ImageView imageView, String url) {
        // Rows are cached in memory and on disk. The FallbackImageLoadingListener receives the
        // same URL, view and options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .showStubImage(
                R.drawable.strengthen_list_item_default_icon)
        .showImageForEmptyUri(
                R.drawable.strengthen_list_item_default_icon).build();
        // The image loader keys its caches by the URL, and the default icon shows both while
        // loading and for an empty URL.
        ImageLoader.getInstance().displayImage(url,
                imageView, options, new FallbackImageLoadingListener(this, url, imageView, options));
    }
    
    @Override
    public void refreshData(Cursor cursor) {
              
    }
    
    @Override
    protected void onDestroy() {
        // Both loaders are destroyed before super.onDestroy so no callbacks arrive afterwards.
        getSupportLoaderManager().destroyLoader(INSTALLED_LOADER_ID);
        getSupportLoaderManager().destroyLoader(NOT_INSTALLED_LOADER_ID);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        Uri uri;
        // The URI depends only on the account's BDUSS; the category and install state are filtered
        // in the selection.
        uri = ProviderUris.getStrengthenAppListUri(
                AccountUtils.getInstance().getBduss());
        int isInstalled = (loaderId == NOT_INSTALLED_LOADER_ID) ? 0 : 1;
        // For loader 2 and type 3 the arguments are "3", "0" and the fixed excluded title. Rows
        // sort by is_recommend descending, then by app_id.
        CursorLoader loader = new CursorLoader(getApplicationContext(), uri,
                FileSystemContract.StrengthenAppQuery.PROJECTION,
                "type = ? and is_install = ? and app_title != ?", new String[] {
                        String.valueOf(mTypeId),
                        String.valueOf(isInstalled),
                        "ES文件浏览器"
                }, "is_recommend DESC , app_id");
        // Content changes reach onLoadFinished at most once every 500 ms.
        loader.setUpdateThrottle(500L);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == INSTALLED_LOADER_ID) {
            // A null or empty result hides both the list and its header; changeCursor still
            // receives it, so the adapter empties.
            if ((cursor == null) || ((cursor != null) && (cursor.getCount() == 0))) {
                mInstalledAppsList.setVisibility(View.GONE);
                mInstalledAppsTitle.setVisibility(View.GONE);
            } else {
                mInstalledAppsList.setVisibility(View.VISIBLE);
                mInstalledAppsTitle.setVisibility(View.VISIBLE);
            }
            ((LocalAppListAdapter) mInstalledAppsList.getAdapter()).changeCursor(cursor);
        } else if (loader.getId() == NOT_INSTALLED_LOADER_ID) {
            if ((cursor == null) || ((cursor != null) && (cursor.getCount() == 0))) {
                mNotInstalledAppsList.setVisibility(View.GONE);
                mNotInstalledAppsTitle.setVisibility(View.GONE);
            } else {
                mNotInstalledAppsList.setVisibility(View.VISIBLE);
                mNotInstalledAppsTitle.setVisibility(View.VISIBLE);
            }
            ((RecommendAppListAdapter) mNotInstalledAppsList.getAdapter()).changeCursor(cursor);
        }

        // Both heights are recomputed whichever loader finished, since either adapter may have
        // changed.
        setListViewHeightBasedOnChildren(mInstalledAppsList);
        setListViewHeightBasedOnChildren(mNotInstalledAppsList);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((LocalAppListAdapter) mInstalledAppsList.getAdapter()).changeCursor(null);
        ((RecommendAppListAdapter) mNotInstalledAppsList.getAdapter()).changeCursor(null);
    }
    
    @Override
    public void onBackClick() {
        finish();
    }
    

    @Override
    public void onSelectAllBtnClick() {
    }
    


}
