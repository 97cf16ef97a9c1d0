/*
 * Lists the saved-resource history for the current account. initView wires the title bar, the list
 * with its HistoryResourceAdapter and empty view, and the clear button. initParam starts a loader
 * under id 21. The loader's arguments hold a content URI built from AccountUtils' getBduss value,
 * and HistoryLoaderCallbacks handles the results. initListener attaches back, item-click and clear
 * listeners, each constructed with this activity. onDestroy destroys the same loader id.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.ResourceUris;
import com.baidu.netdisk.ui.view.HistoryResourceAdapter;
import com.baidu.netdisk.ui.widget.HotResourceTitleView;
import com.baidu.netdisk_ss.R;

/**
* 保存离线文件的记录
*/
public class HistoryResourceActivity extends BaseActivity {

    private static final String TAG = "HistoryResourceActivity";

    /**
     * Shared by initLoader and destroyLoader, so both calls must use this same value to refer to
     * one loader.
     */
    private static final int HISTORY_RESOURCE_LOADER_ID = 21;

    /**
     * Key under which the account-scoped URI is stored in the loader's argument bundle.
     */
    private static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";

    private HistoryLoaderCallbacks mLoader;

    /**
     * Left package-private rather than private.
     */
    HistoryResourceAdapter mHistoryResourceAdapter;

    ListView mListView;

    /**
     * history list title
     */
    private HotResourceTitleView mTitle;

    /**
     * Second title
     */
    private TextView mSecondTitle;

    /**
     * empty hint text
     */
    private TextView mEmptyText;

    /**
     * bottom box holding the clear button
     */
    View mClearBtnLayout;

    /**
     * clear history button
     */
    private Button mClearBtn;
    
    private static final int DELETE_HISTORY_RESOURCE = 100;

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
     // 这句话要在super.onCreate(savedInstanceState);之前执行
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
    
    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#getLayoutId()
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_resource;
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#initView(android.content.Context)
     */
    @Override
    protected void initView(Context context) {
        mTitle = (HotResourceTitleView) findViewById(R.id.title_root);
        mTitle.setTitleText(R.string.history_resource);
        mTitle.hideFavoriteBtn();
        mTitle.hideFavBtnTag();
        mListView = (ListView) findViewById(R.id.resource_list);
        mHistoryResourceAdapter = new HistoryResourceAdapter(
                getApplicationContext());
        mListView.setAdapter(mHistoryResourceAdapter);

        // ListView shows this view in place of the list whenever the adapter reports no items.
        mListView.setEmptyView(findViewById(R.id.empty_view_history));

        mSecondTitle = (TextView) findViewById(R.id.second_title);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mEmptyText.setText(R.string.no_save_resource);
        // The same layout is given history-specific texts here: the section title, the empty hint
        // and the clear button label.
        mSecondTitle.setText(R.string.latest_save_file_resource);

        mClearBtnLayout = findViewById(R.id.bottom_box);
        mClearBtn = (Button) findViewById(R.id.clear_btn);
        mClearBtn.setText(R.string.clear_history_resource);
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#initParam(android.content.Context)
     */
    @Override
    protected void initParam(Context context) {
        mLoader = new HistoryLoaderCallbacks(this);
        Bundle args = new Bundle();
        // Builds the query URI from the current account's getBduss value, so the rows listed
        // belong to that account.
        args.putParcelable(EXTRA_URI, ResourceUris.buildUri(AccountUtils.getInstance().getBduss()));
        // initLoader reuses an existing loader with this id if the manager already holds one,
        // instead of starting a new query.
        getSupportLoaderManager().initLoader(HISTORY_RESOURCE_LOADER_ID, args, mLoader);
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#initHandler()
     */
    @Override
    protected Handler initHandler() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#initListener(android.content.Context)
     */
    @Override
    protected void initListener(Context context) {
       // Listeners are separate classes that receive this activity, and all three views must
       // already be found by initView.
       mTitle.setBackBtnClick(new HistoryBackClickListener(this));
       mListView.setOnItemClickListener(new HistoryItemClickListener(this));
       mClearBtn.setOnClickListener(new ClearHistoryClickListener(this));

    }

    @Override
    public void navigate(Class<?> activityClass, Bundle params) {
        Intent intent = new Intent(this, activityClass);
        if (params != null)
            intent.putExtras(params);
        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are removed rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases loader 21 and its data once the activity is torn down.
        getSupportLoaderManager().destroyLoader(HISTORY_RESOURCE_LOADER_ID);
    }

}
