/*
 * Lets the user pick a cloud-drive folder for upload, move or copy, and returns its path to the
 * caller. Each folder's rows come from a content provider through a CursorLoader whose id is the
 * hash of the lower-cased path with a trailing slash. onLoadFinished feeds the adapter only from
 * the loader matching mCurrentPath. A server diff starts on create and is handed to a timer task;
 * a full folder listing is requested only while no diff has succeeded. The create and select
 * buttons stay disabled until local rows or a successful diff reach requestEnd, and a newly
 * created folder is entered on success.
 */
package com.baidu.netdisk.pickfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.FileDiffOperator;
import com.baidu.netdisk.pickfile.filefilter.AbstractFileNetListAdapter;
import com.baidu.netdisk.pickfile.filefilter.FolderItemClickListener;
import com.baidu.netdisk.pickfile.filefilter.FolderPathLayout;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.widget.ListViewEx;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.CreateFolderHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.timer.NetworkRequestManager;
import com.baidu.netdisk_ss.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectFolderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener, FolderItemClickListener,
        CommonTitleBarHelper.OnFilePickActivityTitleListener {

    private static final String TAG = "SelectFolderActivity";

    /**
     * Bundle key that carries the folder path from browseTo and browseBack into onCreateLoader.
     */
    private static final String DIRECTORY = "DIRECTORY";
    private CommonTitleBarHelper mTitleManager;

    private ListViewEx mListView;
    private TextView mEmptyView;
    private View loadingView;

    private FolderPathLayout folderPathLinearLayout;

    private AbstractFileNetListAdapter mListAdapter;

    /**
     * 为了记录各个listview 的cursor而设置的 sparsearray
     */
    private SparseArray<Cursor> mCursors;

    private Button mButtonCancel;
    private Button mButtonSelect;

    protected int mCurrentTaskId;

    // 选择上传文件的风格
    private int styleType = UPLOAD_PATH_SELECT_STYLE_A;
    // 创建文件夹对话框
    private Dialog mDialog = null;

    public static final String SELECT_PATH = "SELECT_PATH";
    public static final String STYLE_TYPE = "STYLE_TYPE";
    public static final String IS_UPLOAD_MODE = "IS_UPLOAD_MODE";

    /**
     * Style codes are read from STYLE_TYPE and pick the title, the select button label and the
     * create-folder source; an unknown code gets the upload title, the select_folder label and
     * source -1.
     */
    public static final int UPLOAD_PATH_SELECT_STYLE_A = 100;

    public static final int UPLOAD_PATH_SELECT_STYLE_B = 101;

    public static final int FILE_MOVE_STYLE = 102;

    public static final int COPY_BY_USER_STYLE = 103;

    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");

    /**
     * Paths set through browseTo and onFolderItemClicked normally end with a slash; browseBack
     * sets null after the root, which lets the activity close.
     */
    String mCurrentPath = "/";
    /**
     * 定时差量请求的时间间隔15s
     */
    private final int delay = 15000;
    /**
     * 定时器，跟在定时差量请求后。时间15s
     */
    NetworkRequestManager timerHelper;

    /**
     * Only failures (code 2) are acted on here and any other code is ignored, so this listing
     * never ends the loading state by itself.
     */
    final ResultReceiver mGetDirectoryFileListResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {

                case 2:
                    // 请求失败,网络错误时不给出提示，由diff结果来统一提示；否则只处理account的错误
                    if (!FileSystemServiceHelper.hasNetworkError(resultData)
                            && resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                        int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                        AccountUtils.getInstance().handleCommonError(SelectFolderActivity.this, errorCode);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the result of the diff started by diff(); success (code 1) ends loading through
     * requestEnd and logs the time elapsed since beginTime, which browseTo set.
     */
    final ResultReceiver mDiffResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case 1:
                    // 刷新本地目录
                    requestEnd();
                    long end = System.currentTimeMillis();
                    NetdiskLog.info(TAG, "----------processPageListResult all end-" + " begin time:"
                            + sDateFormat.format(new Date(end))
                            + " time:" + (end - beginTime));

                    break;
                case 2:
                    // 请求失败,如果网络错误，则给出网络错误提示，否则给出文字提示
                    if (FileSystemServiceHelper.hasNetworkError(resultData)) {

                        ToastUtils.showToast(getApplicationContext(), R.string.network_exception_message);
                    } else {
                        if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                            int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");

                            // 目前只有一种错误码是相同的,account的错误，剩余的通过网络去获取
                            if (!AccountUtils.getInstance().handleCommonError(SelectFolderActivity.this, errorCode)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.get_file_list_failed);
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.get_file_list_failed);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * On success the new folder path arrives under com.baidu.netdisk.EXTRA_RESULT, and the activity
     * moves into that folder.
     */
    final ResultReceiver mCreateDirectoryResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case 1:
                    mCurrentPath = resultData.getString("com.baidu.netdisk.EXTRA_RESULT");
                    showCreateFolder(true);
                    // The recorded cursors are dropped before browsing into the newly created
                    // folder.
                    mCursors.clear();
                    browseTo(mCurrentPath, FileBrowser.FilterType.EDirectory);
                    // 操作成功后，禁用按钮
                    setCreateAndSelectEnable(false);
                    break;
                case 2:
                    // 请求失败,如果网络错误，则给出网络错误提示，否则给出文字提示
                    if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                        showCreateFolder(false);
                    } else {
                        if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                            int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");

                            // 目前只有一种错误码是相同的,account的错误，剩余的通过网络去获取
                            if (!AccountUtils.getInstance().handleCommonError(SelectFolderActivity.this, errorCode)) {
                                showCreateFolder(false);
                            }
                        } else {
                            showCreateFolder(false);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    final void showCreateFolder(boolean isSuccess) {
        // Dismisses the dialog only if one is set, then toasts either the success or the failure
        // text.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        int toastTextId = (isSuccess ? R.string.create_folder_suc : R.string.create_folder_fail);
        ToastUtils.showToast(this, toastTextId);
    }

    /**
     * Builds the select button's folder name. The app folder, the album folder and the root map to
     * string resources; the plain forms match case-sensitively and the slash forms ignore case.
     * Any other path gives its last segment: "/docs/work/" drops its slash, lastIndexOf finds 5,
     * and "work" is returned.
     */
    private String getCurentDirectoryName() {
        String path = mCurrentPath;
        if ("/apps".equals(path) || path.equalsIgnoreCase("/apps/")) {
            path = getResources().getString(R.string.my_app_data);
        } else if ("/apps/album".equals(path) || path.equalsIgnoreCase("/apps/album/")) {
            path = getResources().getString(R.string.baidu_album);
        } else if (path.equalsIgnoreCase("/")) {
            path = getString(R.string.category_netdisk);
        } else {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            int index = path.lastIndexOf("/");
            if (index != -1) {
                index += 1;
                path = path.substring(index, path.length());
            }
        }
        return path;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.create_folder_activity);

        NetdiskLog.debug(TAG, "taskId = " + getTaskId());

        // Created before browseTo, which leads to onLoadFinished and mCursors.put.
        mCursors = new SparseArray<Cursor>();

        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mTitleManager.setOnFilePickActivityTitleListener(this);

        folderPathLinearLayout = (FolderPathLayout) findViewById(R.id.create_folder_path);
        folderPathLinearLayout.setFolderItemClickListener(this);

        mListView = (ListViewEx) findViewById(android.R.id.list);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mEmptyView.setText(R.string.folder_not_exist);
        mEmptyView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_text);

        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);

        mButtonSelect = (Button) findViewById(R.id.button_select);
        mButtonSelect.setOnClickListener(this);
        mButtonCancel = (Button) findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(this);

        Bundle aExtras = getIntent().getExtras();

        // Without extras the activity just finishes. With extras, SELECT_PATH is expected to be
        // non-null; a value equal to the netdisk category label, or one not starting with "/",
        // becomes the root.
        if (aExtras == null) {
            finish();
        } else {
            String aInitialPath = aExtras.getString(SELECT_PATH);
            if (aInitialPath.equalsIgnoreCase(getString(R.string.category_netdisk))) {
                aInitialPath = "/";
            } else if (!aInitialPath.startsWith("/")) {
                aInitialPath = "/";
            }

            // Read before browseTo, because setBottomBtnText inside browseTo depends on the style.
            styleType = aExtras.getInt(STYLE_TYPE, UPLOAD_PATH_SELECT_STYLE_A);
            // 设置抬头内容
            initTitleStyle();

            mListAdapter = new AbstractFileNetListAdapter(getApplicationContext());

            mListView.setAdapter(mListAdapter);
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // After the first folder is shown, the timer task is built with the 15 s delay, and a
            // diff starts at once.
            mCurrentPath = aInitialPath;
            browseTo(aInitialPath, FileBrowser.FilterType.EDirectory);
            timerHelper = new NetworkRequestManager(delay, new DiffTimerTask(this));
            diff();

        }
    }

    /**
     * Move and copy switch the title bar to non-spinner mode, and only move hides the back layout.
     * Every style shows the right button labelled create folder, whose click returns as
     * onSelectAllBtnClick.
     */
    private void initTitleStyle() {
        if (styleType == FILE_MOVE_STYLE) {
            mTitleManager.change2UnspinnerMode();
            mTitleManager.setAlbumText(R.string.select_move_path);
            mTitleManager.setBackLayoutVisible(false);
            setTitle(R.string.select_move_path);
        } else if (styleType == COPY_BY_USER_STYLE) {
            mTitleManager.change2UnspinnerMode();
            mTitleManager.setAlbumText(R.string.copy_by_user);
            setTitle(R.string.copy_by_user);
        } else {
            mTitleManager.setAlbumText(R.string.select_upload_path);
            setTitle(R.string.select_upload_path);
        }
        mTitleManager.setRightButtonVisible(true);
        mTitleManager.setRightButtonText(R.string.create_folder);
    }

    /**
     * The filter argument is not read in this method.
     */
    final void browseTo(String targetPath, FileBrowser.FilterType filter) {
        if (!targetPath.endsWith("/")) {
            targetPath += "/";
        }

        // displayBusy right after hides the list again until displayView shows it.
        getCurrentShowListView().setVisibility(View.VISIBLE);
        folderPathLinearLayout.refreshViews(targetPath);

        displayBusy();

        // listview无数据才去显示加载
        if (mListAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // 加载完成前禁用创建和选择按钮
        setCreateAndSelectEnable(false);
        Bundle args = new Bundle();
        args.putString(DIRECTORY, targetPath);
        // For example, "/Docs/" and "/docs/" both lower-case to "/docs/" and share one loader id;
        // browseBack and onLoadFinished compute the same key. initLoader reuses an existing loader
        // with that id and redelivers its data instead of building a new query.
        final int loaderid = targetPath.toLowerCase().hashCode();
        NetdiskLog.info(TAG, "dir,id:" + targetPath + "," + loaderid);

        getSupportLoaderManager().initLoader(loaderid, args, this);

        // Called after initLoader, so the id above comes from targetPath, not from mCurrentPath.
        setCurrentPath(targetPath, "");

        beginTime = System.currentTimeMillis();

        // 差量没有成功过才去拉服务器最新数据
        if (!FileDiffOperator.isSuccessful()) {
            sendPageListRequest(targetPath);
        }

        // Runs after setCurrentPath because the label embeds the current folder name.
        setBottomBtnText();
    }

    final void diff() {
        // The outcome reaches mDiffResultReceiver through the Handler it was built with.
        FileSystemServiceHelper.startDiff(getApplicationContext(), mDiffResultReceiver);
    }

    /**
     * 是否把创建文件夹和选择文件夹按钮设置为可用选择
     *
     * @param bool true为可用，false反之
     */
    private void setCreateAndSelectEnable(boolean bool) {
        mTitleManager.setSelectAllBtnEnable(bool);
        mButtonSelect.setEnabled(bool);
    }

    private void setBottomBtnText() {
        // Move shows a fixed move label; style B and every other style embed the current folder
        // name in different strings.
        if (styleType == FILE_MOVE_STYLE) {
            mButtonSelect.setText(getString(R.string.quick_action_move));
        } else if (styleType == UPLOAD_PATH_SELECT_STYLE_B) {
            mButtonSelect.setText(getString(R.string.upload_folder, getCurentDirectoryName()));
        } else {
            mButtonSelect.setText(getString(R.string.select_folder, getCurentDirectoryName()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A helper method to browse back
     *
     * @return true - if there is no more page back false otherwise
     */
    boolean browseBack() {
        // Destroys the current folder's loader, closes and forgets its cursor, then moves to the
        // parent. It returns true when the path was already empty or was the root, whose parent is
        // null.
        boolean _isFinished = false;
        if (TextUtils.isEmpty(mCurrentPath)) {
            _isFinished = true;
        } else {
            // loader的id是按目录路径算出来的
            String aCurrentDir = mCurrentPath.endsWith("/") ? mCurrentPath : mCurrentPath + "/";
            int loaderId = aCurrentDir.toLowerCase().hashCode();
            // 重建该key下loader和cursor
            getSupportLoaderManager().destroyLoader(loaderId);
            Cursor cursor = mCursors.get(loaderId);
            if (cursor != null) {
                cursor.close();
                mCursors.remove(loaderId);
            }

            mCurrentPath = getParentPath(mCurrentPath);
            _isFinished = TextUtils.isEmpty(mCurrentPath);
            if (!_isFinished) {
                folderPathLinearLayout.refreshViews(mCurrentPath);

                setCreateAndSelectEnable(false);

                setBottomBtnText();

                // Parents from getParentPath end with a slash, so this id matches the one browseTo
                // used. Unlike browseTo, this path neither hides the list nor requests a listing.
                Bundle args = new Bundle();
                args.putString(DIRECTORY, mCurrentPath);
                /**
                 * 初始化该目录的loader
                 */
                getSupportLoaderManager().initLoader(mCurrentPath.toLowerCase().hashCode(), args, this);
            }
        }
        return _isFinished;
    }

    @Override
    public void onBackPressed() {
        // An open dialog takes the back press first; only otherwise does the browser step up, and
        // the activity closes once browseBack reports the root was left.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        } else if (browseBack()) {
            super.onBackPressed();
        }
    }

    private void onButtonCreateOkClicked() {
        String currentPath = mCurrentPath;
        if (!currentPath.endsWith("/")) {
            currentPath += "/";
        }

        // 创建文件夹的来源：0 上传路径选择，1 文件移动，3 复制
        int source = -1;

        if (styleType == UPLOAD_PATH_SELECT_STYLE_A || styleType == UPLOAD_PATH_SELECT_STYLE_B) {
            source = 0;
        } else if (styleType == FILE_MOVE_STYLE) {
            source = 1;
        } else if (styleType == COPY_BY_USER_STYLE) {
            source = 3;
        }

        // The helper gets the slash-terminated current folder as parent and reports to
        // mCreateDirectoryResultReceiver.
        CreateFolderHelper _createFolderHelper = new CreateFolderHelper(
                this, mCreateDirectoryResultReceiver, currentPath, null, source);
        _createFolderHelper.createFolder();
    }

    private void onButtonSelectPathClicked() {
        String currentPath = mCurrentPath;
        if (styleType == UPLOAD_PATH_SELECT_STYLE_A || styleType == UPLOAD_PATH_SELECT_STYLE_B) {
            NetdiskStatisticsLog.addCount("fileupload_change_path");
        }

        if (!currentPath.endsWith("/")) {
            String pathWithSlash = currentPath + "/";
        }

        // mCurrentPath is returned as stored under SELECT_PATH with RESULT_OK; the caller's
        // onActivityResult reads it.
        Intent aIntent = new Intent();
        aIntent.putExtra(SELECT_PATH, currentPath);
        setResult(RESULT_OK, aIntent);
        finish();
    }

    public ListViewEx getCurrentShowListView() {

        return mListView;
    }

    public AbstractFileNetListAdapter getCurrentShowListViewAdapter() {
        return mListAdapter;
    }

    public void onPickDirectoryRelativeLayoutClicked(View view) {
        // The parent check skips views no longer attached. getPositionForView returns
        // INVALID_POSITION for views not in the list, which the range check below rejects.
        if (view == null || mListView == null || mListAdapter == null || view.getParent() == null) {
            return;
        }
        int position = mListView.getPositionForView(view);
        if (position >= 0 && position < mListAdapter.getCount()) {
            Cursor item = (Cursor) mListAdapter.getItem(position);
            if (item != null) {
                // 列2为目录路径，列3为文件名
                mCurrentPath = item.getString(2);
                mCurrentPath = PathUtils.concatPath(mCurrentPath,
                        item.getString(3));
                browseTo(mCurrentPath, FileBrowser.FilterType.EDirectory);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same step as the row-click handler, but with no range check and the EAllFiles filter;
        // the row's folder path (column 2) is joined with its name (column 3) by
        // PathUtils.concatPath.
        Cursor item = (Cursor) parent.getAdapter().getItem(position);
        mCurrentPath = item.getString(2);

        mCurrentPath = PathUtils.concatPath(mCurrentPath,
                item.getString(3));

        browseTo(mCurrentPath, FileBrowser.FilterType.EAllFiles);
    }

    public void displayBusy() {
        // Paired with displayView, which requestEnd calls when loading ends.
        mEmptyView.setVisibility(View.GONE);
        getCurrentShowListView().setVisibility(View.GONE);
    }

    public void displayView() {
        NetdiskLog.info(TAG, "refreshAdapteStatus." + "mListAdapter.getCount:" + mListAdapter.getCount());
        // The empty text shows only when the adapter has no rows; the loading text is hidden
        // either way.
        if (mListAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
        getCurrentShowListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_select:
                onButtonSelectPathClicked();
                break;
            case R.id.button_cancel:
                // Cancel returns RESULT_CANCELED with an empty intent, so the caller gets no
                // SELECT_PATH.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
    }

    /**
     * Example: "/a/b/" is trimmed to "/a/b", the last slash is at 2, and "/a/" is returned. "/"
     * yields null, and a path with no slash is returned unchanged.
     */
    private String getParentPath(String inputFileURI) {

        String parentPath;

        if (inputFileURI.equalsIgnoreCase("/")) {
            parentPath = null;
        } else {
            String path = inputFileURI;
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            int index = path.lastIndexOf("/");
            if (index != -1) {
                index += 1;
                parentPath = path.substring(0, index);
            } else {
                parentPath = path;
            }

        }
        return parentPath;
    }

    @Override
    public void onFolderItemClicked(View v, String path) {

        // The trailing slash keeps mCurrentPath in the same form as the loader key.
        if (!path.endsWith("/")) {
            path += "/";
        }
        mCurrentPath = path;
        browseTo(mCurrentPath, FileBrowser.FilterType.EDirectory);

    }

    /**
     * 请求目录的文件列表
     */
    private void sendPageListRequest(String path) {
        String aCurrentPath = path;

        // Results arrive at mGetDirectoryFileListResultReceiver, which only reports failures.
        FileSystemServiceHelper.getDirectoryFileList2(getApplicationContext(),
                mGetDirectoryFileListResultReceiver, aCurrentPath, true);
    }

    /**
     * 增量请求的开始时间
     */
    long beginTime;

    /**
     * Shared end of loading, reached from onLoadFinished for the current folder and from a
     * successful diff: it shows the list or the empty text and re-enables create and select.
     */
    final void requestEnd() {

        displayView();
        setCreateAndSelectEnable(true);
    }

    /**
     * These base class hooks stay empty; the layout and views are set up directly in onCreate.
     */
    @Override
    protected int getLayoutId() {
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

    /**
     * The fileExtention argument is not read. Example: with mCurrentPath "/Docs" and target
     * "/Docs/", the slash is added and both match, so mCurrentPath stays "/Docs". Since case is
     * ignored, "/docs/" against "/Docs/" also keeps the old form.
     */
    private void setCurrentPath(String targetPath, String fileExtention) {
        String inputFileApiPath = mCurrentPath;

        if (targetPath.endsWith("/")) {
            if (!inputFileApiPath.endsWith("/")) {
                inputFileApiPath += "/";
            }
        }

        if (!inputFileApiPath.equalsIgnoreCase(targetPath)) {
            mCurrentPath = targetPath;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 创建生成Cursor
        String currentPath = args.getString(DIRECTORY);
        NetdiskLog.info(TAG, "onCreateLoader " + "currentPath:" + currentPath);

        // The query is scoped by folder path and the account's bduss and sorted by
        // CloudUris.DEFAULT_SORT_ORDER.
        CursorLoader loader = new CursorLoader(getApplicationContext(),
                CloudUris.buildFilesUri(currentPath, AccountUtils.getInstance().getBduss()),
                AbstractFileNetListAdapter.Query.PROJECTION, null, null,
                CloudUris.DEFAULT_SORT_ORDER);
        // The 500 ms throttle limits how often provider changes reload and redeliver rows.
        loader.setUpdateThrottle(500);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();

        // A null cursor counts as size 0, and only for the log.
        int cursorSize = (data == null) ? 0 : data.getCount();
        if (!TextUtils.isEmpty(mCurrentPath)) {
            String aTargetDir = mCurrentPath;
            if (!aTargetDir.endsWith("/")) {
                aTargetDir = aTargetDir + "/";
            }

            // Only the loader for the folder now shown feeds the adapter. Results from loaders of
            // other folders are dropped, so quick navigation does not show another folder's rows.
            if (id == aTargetDir.toLowerCase().hashCode()) {
                mListAdapter.swapCursor(data);
                mCursors.put(id, data);
                requestEnd();
                NetdiskLog.info(TAG, "onLoadFinished loader " + id + " getCount:" + cursorSize);
            }

            NetdiskLog.info(TAG, "id , aTargetDir.toLowerCase().hashCode() " + id + "," + aTargetDir.toLowerCase().hashCode()
                    + ", aTargetDir:" + aTargetDir);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Closes the cursor recorded for this loader id, if any, and detaches the adapter from its
        // cursor.
        int id = loader.getId();
        NetdiskLog.info(TAG, "onLoaderReset loader:" + id);
        Cursor cursor = mCursors.get(id);
        if (cursor != null) {
            cursor.close();
            mCursors.remove(id);
        }
        mListAdapter.changeCursor(null);
    }

    public static final String SELECT_FOLDER_BUNDLE = "select_folder_bundle";

    /**
     * 从外部启动时，调用
     *
     * @param activity 宿主activity
     * @param outPutPath 选择输出的目录路径：如：/apps/album/kkkkkkkkkhhhhh/
     * @param requestcode 业务逻辑，请求码,通过回调Activity.onActivityResult区分业务
     */
    public static void startActivityForResult(Activity activity, String outPutPath, int styleId, int requestcode) {
        // styleId is one of the style codes. The chosen path returns in the result intent under
        // SELECT_PATH.
        Intent intent = new Intent(activity, SelectFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SelectFolderActivity.SELECT_PATH, outPutPath);
        bundle.putInt(STYLE_TYPE, styleId);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestcode);
    }

    // ==========SelectFolderActivity的监听者事件实现
    @Override
    public void onBackClick() {
        // The title bar's back button acts like the system back key: it steps up one folder before
        // closing.
        onBackPressed();

    }

    @Override
    public void onSelectAllBtnClick() {
        // The title bar's right button, labelled create folder in initTitleStyle, arrives through
        // this select-all callback.
        onButtonCreateOkClicked();

    }
}
