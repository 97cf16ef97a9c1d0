/*
 * Runs a file-search screen. A query arrives from a search or view intent, from a return after
 * login, from the search button or from the keyboard's search action. startQuery stores the query
 * in search history and passes it to FileSystemServiceHelper.searchFiles, which reports back
 * through mSearchResultReceiver. The result list is fed by the CursorLoader over the files URI,
 * not by the receiver: the receiver only updates the count bar and the empty view, and on failure
 * clears the files provider. setupUI must run before parseIntent, because parseIntent writes into
 * mSearchText and may start a query at once.
 */
package com.baidu.netdisk.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.plugin.videoplayer.InstallVideoPlayerPluginActivity;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.provider.FileUriFactory;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.widget.SearchEditText;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.SearchHistoryDbHelper;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.openfile.FileImagePreviewBeanLoader;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity serves as loader callback, click listener and editor-action listener for its own
 * views, so all of those events arrive in this class.
 */
public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        TextView.OnEditorActionListener, NetdiskErrorCode {

    private static final String TAG = "SearchActivity";

    /**
     * Menu group id; onPrepareOptionsMenu shows this group only while the list's adapter is a
     * SearchHistoryAdapter.
     */
    private static final int LIST_MODE_ONLY = 0;

    /**
     * 清空搜索历史记录
     */
    private static final int MENI_INDEX_EMPTY_SEARCH_HISTORY = 1;

    /**
     * Extra key that carries a pending query to Navigate for login; parseIntent's last branch
     * reads the same key when the user comes back.
     */
    public static final String QUERY_STRING = "com.baidu.netdisk.query";

    /**
     * Extra read on return from login; its value is matched against LOGIN_FROM_SEARCH to pick a
     * statistics counter, and when it is absent the returned query is not run.
     */
    public static final String RETURN_ACTION = "com.baidu.netdisk.action";

    /**
     * Value sent as "start_from" when a search-action intent needs a login first.
     */
    public static final String LOGIN_FROM_SEARCH = "search";

    /**
     * Value sent as "start_from" when a view intent needs a login first.
     */
    public static final String LOGIN_FROM_VIEW = "view";

    SearchEditText mSearchText;

    TextView mEmptyViewText;

    ListView mList;

    private LinearLayout mSearchBackLayout;

    private LinearLayout mSearchResultBar;

    private TextView mSearchingTextView;

    private ImageButton searchButton;

    /**
     * 搜索历史提示列表
     */
    SearchHistoryAdapter mHintAdapter;

    FileSystemProviderHelper mFileSystemProviderHelper;

    /**
     * Set by onNewIntent so onResume closes the history dropdown; once set it stays set, so every
     * later resume also closes it.
     */
    private boolean needHideHistory = false;

    /**
     * The Handler is created when the activity is constructed on the main thread, so
     * onReceiveResult runs there and may touch views directly.
     */
    private final ResultReceiver mSearchResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Code 1 carries the match count in EXTRA_RESULT; code 2 reports a failure; any other
            // code is ignored.
            switch (resultCode) {
                case 1:
                    // 搜索到的文件数目
                    int resultcount = resultData.getInt("com.baidu.netdisk.EXTRA_RESULT");

                    showResultView(resultcount);

                    // A count of 0 attaches the empty view with the no-result text; any other
                    // count detaches it so the list shows only the loader's rows.
                    if (resultcount == 0) {
                        setEmptyView(mList);
                        mEmptyViewText.setText(R.string.no_result);
                    } else {
                        hideEmptyView(mList);
                    }

                    break;
                case 2:
                    // 是否包含网络异常错误
                    if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                        ToastUtils.showToast(getApplicationContext(), R.string.network_exception_message);
                    } else if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {

                        int errno = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                        AccountUtils.getInstance().handleCommonError(SearchActivity.this, errno);
                        if (errno == 2) {
                            NetdiskLog.info("SearchActivity","refresh operation failed,param error");
                            ToastUtils.showToast(SearchActivity.this, R.string.search_param_error);
                        } else {
                            ToastUtils.showToast(SearchActivity.this, R.string.get_file_list_failed);
                        }

                    } else {
                        ToastUtils.showToast(SearchActivity.this, R.string.get_file_list_failed);
                    }
                    // After every failure the files provider is emptied so the loader-backed list
                    // drops old results; a failure to clear is swallowed and the zero-result state
                    // is shown anyway.
                    try {
                        mFileSystemProviderHelper.clearFiles(getApplicationContext());
                    } catch (RemoteException | OperationApplicationException e) {
                    }
                    setEmptyView(mList);
                    showResultView(0);
                    mEmptyViewText.setText(R.string.no_result);
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mListClickListener = new SearchItemClickListener2(this);

    private TextWatcher mSearchTextWatcher = new SearchTextWatcher(this);

    /**
     * Registered with ActivityStackHelper in onCreate and removed in onDestroy.
     */
    private Handler handler = new SearchHandler(this);

    private SearchResultAdapter mResultAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        setupUI();
        ActivityStackHelper.addHandler(handler);
        // Reads the launching intent only after setupUI, because a query in it fills mSearchText
        // and starts a search immediately.
        parseIntent(getIntent());
    }

    /**
     * Handles three entry routes: a search action, a view action, or a plain start or return from
     * Navigate. Without a login, the first two hand the query to Navigate and finish this
     * activity. With a login, they fill the box, put the cursor at the end, keep the keyboard
     * hidden and search.
     */
    public void parseIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The search route also demands a non-empty user name, while the view route below
            // checks only isLogin.
            if ((!AccountUtils.getInstance().isLogin() || TextUtils.isEmpty(AccountUtils
                    .getInstance().getUserName()))) {
                NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Search_Arrow_Click_Not_Login");
                Intent intent1 = new Intent(this, Navigate.class);
                // CLEAR_TOP with SINGLE_TOP reuses a Navigate instance already in the stack and
                // drops the activities above it.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.putExtra("start_from", LOGIN_FROM_SEARCH);
                intent1.putExtra(QUERY_STRING, query);
                startActivity(intent1);
                finish();
                return;
            }
            NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Search_Arrow_Click_Login");
            // An empty query is only logged: no search runs and the screen stays as set up.
            if (TextUtils.isEmpty(query)) {
                NetdiskLog.error(TAG, "ACTION_SEARCH: search query is null");
            } else {
                mSearchText.setText(query);
                mSearchText.setSelection(query.length());
                // 隐藏软键盘
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                startQuery();
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // The view route takes its text from the suggestion's extra data key rather than from
            // the query extra.
            String query = intent.getStringExtra("intent_extra_data_key");
            // 文件打开
            if (!AccountUtils.getInstance().isLogin()) {
                NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Search_Item_Click_Not_Login");
                // 未登录状态，需要登录后再返回Activity
                Intent intent1 = new Intent(this, Navigate.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent1.putExtra("start_from", LOGIN_FROM_VIEW);
                intent1.putExtra(QUERY_STRING, query);

                startActivity(intent1);
                finish();
                return;
            } else {
                NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Search_Item_Click_Login");
                if (TextUtils.isEmpty(query)) {
                    NetdiskLog.error(TAG, "ACTION_VIEW: search query is null");
                } else {
                    mSearchText.setText(query);
                    mSearchText.setSelection(query.length());
                    // 隐藏软键盘
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    startQuery();
                }
            }
        } else {
            // 搜索Activity 刚创建或者是 从登陆页面返回

            if (!TextUtils.isEmpty(intent.getStringExtra(QUERY_STRING))) {
                String return_string = intent.getStringExtra(QUERY_STRING);
                String action = intent.getStringExtra(RETURN_ACTION);
                NetdiskLog.error(TAG, "restart from navigate: return_string=" + return_string);

                // Without RETURN_ACTION nothing happens, even when a query was returned.
                if (action != null) {

                    if (action.equalsIgnoreCase(LOGIN_FROM_SEARCH)) {
                        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Login_Success_From_Search");
                    } else {
                        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Login_Success_From_Search_Item");
                    }

                    if (!TextUtils.isEmpty(return_string)) {
                        mSearchText.setText(return_string);
                        mSearchText.setSelection(return_string.length());
                        // 隐藏软键盘
                        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        startQuery();
                    }

                }
            }

        }

    }

    /**
     * setIntent makes later getIntent calls see this intent, then it is parsed like a fresh
     * launch, and the flag makes onResume close the history dropdown.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);
        parseIntent(intent);
        needHideHistory = true;
    }

    /**
     * 搜索后打开
     *
     * @param resultData
     */
    private void showSearchFile(String resultData) {
        // Turns a JSON description of one file into a one-row MatrixCursor in FileColumnNames
        // order, so openFileWithCursor can treat it like a provider row.
        JSONObject fileObject = null;
        try {
            fileObject = new JSONObject(resultData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // open file
        MatrixCursor cursor = new MatrixCursor(FileColumnNames.columns);
        MatrixCursor.RowBuilder builder = cursor.newRow();

        // Each known column gets a typed value. Missing strings come back as empty text from
        // optString, and missing numbers as 0 from optInt or optLong.
        for (String key : FileColumnNames.columns) {
            if ("fid".equals(key)) {
                builder.add(fileObject.optString(key));
            } else if ("s3_handle".equals(key)) {
                builder.add(fileObject.optString(key));
            } else if ("file_md5".equals(key)) {
                builder.add(fileObject.optString(key));
            } else if ("parent_path".equals(key)) {
                builder.add(fileObject.optString(key));
            } else if ("file_name".equals(key)) {
                builder.add(fileObject.optString(key));
            } else if ("server_path".equals(key)) {
                builder.add(fileObject.optString(key));
            } else if ("local_path".equals(key)) {
                builder.add(fileObject.optString(key));
            } else if ("file_true_md5".equals(key)) {
                builder.add(fileObject.optString(key));
            } else if ("file_category".equals(key)) {
                builder.add(fileObject.optInt(key));
            } else if ("state".equals(key)) {
                builder.add(fileObject.optInt(key));
            } else if ("file_property".equals(key)) {
                builder.add(fileObject.optInt(key));
            } else if ("isdir".equals(key)) {
                builder.add(fileObject.optInt(key));
            } else if ("file_size".equals(key)) {
                builder.add(fileObject.optLong(key));
            } else if ("server_ctime".equals(key)) {
                builder.add(fileObject.optLong(key));
            } else if ("server_mtime".equals(key)) {
                builder.add(fileObject.optLong(key));
            } else if ("client_ctime".equals(key)) {
                builder.add(fileObject.optLong(key));
            } else if ("client_mtime".equals(key)) {
                builder.add(fileObject.optLong(key));
            } else if ("_id".equals(key)) {
                // The cast keeps only the low 32 bits of the millisecond clock, and abs turns a
                // negative result positive. For example, 3000000000 ms casts to -1294967296 and
                // gives 1294967296.
                builder.add(Math.abs((int) System.currentTimeMillis()));
            }
        }

        mSearchText.setText(fileObject.optString("file_name"));
        // openFileWithCursor reads columns without moving the cursor, so it must already sit on
        // the row.
        cursor.moveToFirst();
        openFileWithCursor(0, cursor, null);
    }

    private void setupUI() {

        // Bound to the account token at setup time; the receiver uses it to clear the files
        // provider after a failed search.
        mFileSystemProviderHelper = new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
        ((ViewStub) findViewById(R.id.viewstub_search_title)).inflate();
        mSearchResultBar = (LinearLayout) findViewById(R.id.search_result_bar);
        mSearchResultBar.setVisibility(View.GONE);
        mSearchingTextView = (TextView) findViewById(R.id.searching_text);
        mList = (ListView) findViewById(R.id.list);
        mList.setOnItemClickListener(mListClickListener);
        mSearchBackLayout = (LinearLayout) findViewById(R.id.title_left_label_layout);
        mSearchBackLayout.setOnClickListener(this);
        hideEmptyView(mList);
        // A null query loads the whole search history as the dropdown's source.
        mHintAdapter = new SearchHistoryAdapter(this, this, querySearchHistory(null));

        searchButton = (ImageButton) findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        mSearchText = (SearchEditText) findViewById(R.id.search_text);

        mSearchText.setGravity(Gravity.BOTTOM);
        mSearchText.setBackgroundResource(R.drawable.editview_bg_selector);
        mSearchText.addTextChangedListener(mSearchTextWatcher);
        mSearchText.setOnClickListener(this);
        mSearchText.setOnEditorActionListener(this);
        mEmptyViewText = (TextView) findViewById(R.id.empty_text);

        mSearchText.setAdapter(mHintAdapter);
        mSearchText.setDropDownBackgroundResource(R.drawable.imagepager_share_popup_window_bg);
        mSearchText.setThreshold(0); // 不输入字符也显示历史记录
        mSearchText.setOnItemClickListener(new SearchItemClickListener(this));
        mSearchText.setOnFocusChangeListener(new SearchFocusChangeListener(this));

        mList.setAdapter(mResultAdapter = new SearchResultAdapter(this, getApplicationContext()));

        // Starts loader 0, which calls onCreateLoader; from then on the result list follows the
        // files provider.
        getSupportLoaderManager().initLoader(0, null, this);

    }

    final void showHistory() {
        // A new Handler on the calling thread runs SearchDropDownTask after 300 ms.
        new Handler().postDelayed(new SearchDropDownTask(this), 300);
    }

    protected void setEmptyView(ListView listView) {
        // Attaches the R.id.empty view, which the ListView shows in its own place whenever the
        // adapter has no rows.
        listView.setEmptyView(findViewById(R.id.empty));
    }

    protected void hideEmptyView(ListView listView) {
        // With no empty view, the ListView stays visible even when it has no rows.
        listView.setEmptyView(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needHideHistory) {

            mSearchText.dismissDropDown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the history cursor owned by the dropdown adapter and unregisters the handler
        // added in onCreate.
        mHintAdapter.closeCursor();
        ActivityStackHelper.removeHandler(handler);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the menu group only when the list's adapter is a SearchHistoryAdapter.
        menu.setGroupVisible(LIST_MODE_ONLY, (mList.getAdapter() instanceof SearchHistoryAdapter));
        if (mList.getAdapter() == mHintAdapter) {
            try {
                MenuItem item = menu.findItem(MENI_INDEX_EMPTY_SEARCH_HISTORY);
                if (item != null) {
                    // The clear-history item is enabled only while the history has rows; any
                    // failure here is logged and the menu still opens.
                    item.setEnabled(mHintAdapter.getCount() != 0);
                }
            } catch (Exception e) {
                NetdiskLog.warn(TAG, "", e);
            }

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adding the item to group LIST_MODE_ONLY lets onPrepareOptionsMenu hide or show it
        // through the group alone.
        MenuItem item = menu.add(LIST_MODE_ONLY, MENI_INDEX_EMPTY_SEARCH_HISTORY, 0, R.string.menu_text_empty_search_history);
        item.setIcon(R.drawable.yi_ic_menubar_delete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case MENI_INDEX_EMPTY_SEARCH_HISTORY: { // 清空所有历史搜索记录
                emptySearchHistory();
                // Requery refreshes the dropdown's cursor so it reflects the now empty history
                // table.
                mHintAdapter.getCursor().requery();
                if (mList.getAdapter() == mHintAdapter) {
                    hideEmptyView(mList);
                }
            }
            break;
            default: {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_left_label_layout:
                onBackPressed();
                break;
            case R.id.search_button:
                // Focus is cleared before the query runs so the box stops acting as the active
                // input.
                mSearchText.clearFocus();
                startQuery();
                break;
            case R.id.search_text:
                // Tapping the box detaches the empty view so the history dropdown is not shown
                // over the no-result text.
                hideResultView();
                hideEmptyView(mList);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NetdiskLog.debug(TAG, "onKeyDown");
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first back release acts, and only when the list has no adapter or a history
        // adapter and the box is empty.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            NetdiskLog.debug(TAG, "onKeyUp");
            if ((mList.getAdapter() == null || mList.getAdapter() instanceof SearchHistoryAdapter)
                    && mSearchText.getText().length() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Reads columns by position, so the cursor must use FileColumnNames order and be placed on the
     * target row. The directory flag comes from column 3, the file name from column 11 and the
     * parent path from column 9. The two path parts are joined into the full name.
     */
    public void openFileWithCursor(int position, Cursor cursor, View view) {
        boolean isDir = PathUtils.isDirectory(cursor.getInt(3)); // 0/1
        String name = PathUtils.getFileName(cursor.getString(11));
        String mPath = cursor.getString(9);
        // 获取文件或者文件夹路径
        String fullFileName = PathUtils.buildPath(mPath, name);

        // Folders open MyNetdiskActivity with action "from_search" and the full path in
        // "open_dir".
        if (isDir) {
            Intent intent = new Intent(this, com.baidu.netdisk.ui.MyNetdiskActivity.class);
            intent.setAction("from_search");
            intent.putExtra("open_dir", fullFileName);
            startActivity(intent);
        } else if (NetDiskUtils.isImageFile(name)) {
            NetdiskStatisticsLog.addCount("open_image_file");
            DialogHelper.announceAccessibilityText(this, view, getString(R.string.accessibility_open_file) + name);
            // Image preview gets the cursor and position so the loader can build its preview data
            // from that row.
            OpenFileHelper.getInstance().showImagePreview(SearchActivity.this, new FileImagePreviewBeanLoader(cursor, position));
        } else if (cursor.getInt(17) == 1 || NetDiskUtils.isVideoFile(name)) {
            // While the player plugin is loading, a tip is shown and nothing opens; storage
            // readiness decides which tip.
            if (VideoPlayerPluginManager.getInstance().isLoading()) {
                if (OpenFileHelper.getInstance().isStorageReady(getApplicationContext())) {
                    ToastUtils.showToastById(R.string.video_plugin_is_upgrading_tip);
                } else {
                    ToastUtils.showToastById(R.string.video_plugin_is_downloading_tip);
                }
                return;
            }

            NetdiskStatisticsLog.logOpenVideo(fullFileName);
            if (OpenFileHelper.getInstance().isStorageReady(getApplicationContext())) {

                // Online play needs a network connection and opens a stream URI built from mPath
                // and the account token; otherwise the file opens from the cursor.
                if (VideoPlayerPluginManager.getInstance().isOnlinePlay()) {
                    ConnectivityChecker checker = new ConnectivityChecker(this);
                    if (checker.isNetworkAvailable()) {
                        VideoPlayerPluginManager.getInstance().openVideo(
                                getApplicationContext(), false, true, CloudUris.buildFileUri(mPath, AccountUtils
                                .getInstance().getBduss()));
                    } else {
                        ToastUtils.showLongToast(this, R.string.video_plugin_is_invalid);
                    }
                } else {
                    DialogHelper.announceAccessibilityText(this, view, getString(R.string.accessibility_open_file) + name);
                    OpenFileHelper.getInstance().openFromCursor(cursor, this);
                }
            } else {
                // 未弹出过安装引导页时才弹出
                if (!ConfigStore2.getBoolean("com.baidu.netdisk.HAS_SHOWN")) {
                    ConfigStore2.putBoolean("com.baidu.netdisk.HAS_SHOWN", true);
                    ConfigStore2.commit();
                    InstallVideoPlayerPluginActivity.showVideoPlayerPluginInstallActivity(
                            getApplicationContext(), CloudUris.buildFileUri(mPath, AccountUtils
                            .getInstance().getBduss()));
                } else {
                    OpenFileHelper.getInstance().openFromCursor(cursor, getApplicationContext());
                }
            }
        } else {
            // Any other file type goes to the generic opener with this activity as context.
            OpenFileHelper.getInstance().openFromCursor(cursor, (Context) SearchActivity.this);
        }

    }

    /**
     * Start search
     */
    final void startQuery() {
        NetdiskStatisticsLog.addCount("filesearch_all");

        // Trimming means input of only spaces counts as empty and produces the empty-text toast.
        String query = mSearchText.getText().toString().trim();

        if (!query.equals("")) {
            DialogHelper.announceAccessibilityText(this, mSearchText, getString(R.string.accessibility_search) + query);
            // Order: show the searching bar, hide the keyboard, record the query in history, then
            // send the request, whose answer arrives in mSearchResultReceiver.
            showLoadingView();
            hideSoftKeyboard();
            // update search history
            updateSearchHistory(query);
            requestSearchResult(query);
        } else {
            ToastUtils.showToast(NetDiskApplication.getInstance(), R.string.search_text_empty);
        }
    }

    private void requestSearchResult(String query) {
        FileSystemServiceHelper.searchFiles(getApplicationContext(), mSearchResultReceiver, query);

    }

    protected void showLoadingView() {
        if (null != mSearchResultBar && null != mSearchingTextView) {
            mSearchingTextView.setText(R.string.searching_tips);
            mSearchResultBar.setVisibility(View.VISIBLE);
        }
    }

    protected void showResultView(int num) {
        if (null != mSearchResultBar && null != mSearchingTextView) {
            String result = getResources().getString(R.string.search_result_tips, num);
            mSearchingTextView.setText(result);
            mSearchResultBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideResultView() {
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(mList.getWindowToken(), 0);
    }

    final Cursor querySearchHistory(String query) {
        return SearchHistoryDbHelper.getInstance(this).querySearchHistory(query);
    }

    private void updateSearchHistory(String query) {
        // A query already stored is updated rather than inserted again.
        if (SearchHistoryDbHelper.getInstance(this).hasSearchHistory(query)) {
            NetdiskLog.debug(TAG, "AppstoreDatabaseHelper updateSearchHistory !!");
            SearchHistoryDbHelper.getInstance(this).updateSearchHistory(query);
        } else {
            NetdiskLog.debug(TAG, "AppstoreDatabaseHelper insertSearchHistory !!");
            SearchHistoryDbHelper.getInstance(this).insertSearchHistory(query);
        }

    }

    /**
     * clear all history
     */
    private void emptySearchHistory() {
        SearchHistoryDbHelper.getInstance(this).clearSearchHistory();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so this matches an Enter key event or the IME search action.
        // Both paths return false, so the editor's default handling still runs.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || actionId == EditorInfo.IME_ACTION_SEARCH) {
            mSearchText.clearFocus();
            startQuery();
            hideSoftKeyboard();
            return false;
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because onCreate sets the layout itself; the base-class setup hooks below are
        // left empty for the same reason.
        return 0;
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Queries every row and every column of the current account's files URI, unfiltered and
        // unsorted. The column order is FileColumnNames.columns, which openFileWithCursor depends
        // on.
        String bduss = AccountUtils.getInstance().getBduss();
        Uri uri = FileUriFactory.getFilesUri(bduss);
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        CursorLoader loader = new CursorLoader(getApplicationContext(), uri, FileColumnNames.columns,
                selection, selectionArgs, sortOrder);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every new load from the provider replaces the result adapter's cursor, and this is what
        // refreshes the visible results.
        mResultAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter drops its cursor, and the files provider is emptied through a fresh
        // helper; any error there is ignored.
        mResultAdapter.changeCursor(null);
        try {
            new FileSystemProviderHelper(AccountUtils.getInstance().getBduss()).clearFiles(getApplicationContext());
        } catch (RemoteException | OperationApplicationException e) {
        }

    }


}
