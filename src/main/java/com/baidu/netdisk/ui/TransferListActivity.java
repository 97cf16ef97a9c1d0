/*
 * Shows the upload and download task lists on one screen by switching between two expandable lists
 * that share one empty-state view and one edit-mode tool bar. The list type comes from the
 * launching intent or the title bar's upload and download buttons, and each switch writes it to
 * ConfigStore2 so the static getCurrentTaskListType can read it outside the activity. Each list
 * has its own ExpandableTaskAdapter, which reports load completion, selection-count changes,
 * reload clicks and start/pause-all clicks back here. Pause-all, start-all, reload and
 * multi-delete all go through startMultiOperate, which sets the static isMultiOperating flag and
 * runs a TransferOperationTask with an operation code. A loading message replaces the list until
 * the first adapter load completes.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.listener.PowerListener;
import com.baidu.netdisk.plugin.videoplayer.InstallVideoPlayerPluginActivity;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.ui.manager.TransferListAcitivityTitleManager;
import com.baidu.netdisk.ui.widget.LoadingDialog;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NotificationHelper;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

public class TransferListActivity extends BaseActivity implements View.OnClickListener,
        IBackupCallback, PowerListener,
        ExpandableTaskAdapter.OnAllStartPauseClickListener,
        ExpandableTaskAdapter.OnEditModeSelectedCountChangeListener,
        ExpandableTaskAdapter.OnListDataLoadCompleteListener,
        ExpandableTaskAdapter.OnReloadBtnClickListener,
        com.baidu.netdisk.ui.manager.OnTransferListAcitivityTitleManagerListener {
    private static final String TAG = "TransferListActivity";

    /**
     * Used as the intent extra key and also as the ConfigStore2 key for the current list type; its
     * values are ID_UPLOAD_TASK or ID_DOWNLOAD_TASK.
     */
    public static final String TASK_LIST_TYPE = "TASK_LIST_TYPE";
    public static final int ID_UPLOAD_TASK = 0;
    public static final int ID_DOWNLOAD_TASK = 1;

    Context mContext;
    TransferListAcitivityTitleManager mTitleManager;

    TextView mStorageDirectory;
    private ExpandableListView mUploadList, mDownloadList;
    ExpandableTaskAdapter mUploadTaskAdapter, mDownloadTaskAdapter;
    private LinearLayout editToolsBox; // 编辑模式showEditToolsBox

    private Button editToolsShareBtn, editToolsDeleteBtn;

    private static final int PAUSE_START_TYPE = 0;

    public boolean isPauseAllMode;

    private TransferListHandler2 mProgressHandler;
    private TransferListHandler mFinishHandler;
    // view of list empty
    private ScrollView mEmptyView;
    private TextView mEmptyTextView;

    private ImageView mBottomImageView;
    private ImageView mEmptyImageView;

    /**
     * True from initViewState until the first onListDataLoadComplete; while it is set,
     * showListView returns early so the loading text stays on screen.
     */
    private boolean isInitViewState;

    /**
     * 0 selects the upload list and 1 the download list; getCurrentShowTaskAdapter returns null
     * for any other value.
     */
    int mCurrentTaskListType = ID_UPLOAD_TASK;

    /**
     * Operation codes handed to TransferOperationTask through startMultiOperate; the two START_ALL
     * codes are also sent as the message code in sendMultiNotification.
     */
    private static final int PAUSE_ALL_UPLOAD_TASK = 100;
    private static final int PAUSE_ALL_DOWNLOAD_TASK = 101;
    private static final int START_ALL_UPLOAD_TASK = 102;
    private static final int START_ALL_DOWNLOAD_TASK = 103;
    private static final int RELOAD_ALL_TASK = 104;
    private static final int MULTI_DELETE_TASK = 105;
    private Dialog mProgressDialog;

    private static final long REFRESH_DELAY = 1 * 1000; // 1s

    private boolean isAddBackupView = false;

    /**
     * Static, so one flag is shared by every instance; startMultiOperate sets it and onDestroy
     * clears it.
     */
    public static boolean isMultiOperating = false;

    public static final int MSG_TASK_START = 0;
    public static final int MSG_TASK_PAUSE = 1;
    public static final int MSG_TASK_CANCEL = 2;
    public static final int MSG_ALL_REUPLOAD = 3;
    public static final int MSG_ALL_REDOWNLOAD = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindView must run before the adapters are attached because it assigns mUploadList and
        // mDownloadList; initViewState then shows the loading text until an adapter reports its
        // data loaded.
        super.onCreate(savedInstanceState);
        NetdiskLog.debug(TAG, "onCreate");
        mContext = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_download_activity);
        mTitleManager = new TransferListAcitivityTitleManager(this);
        mTitleManager.setOnTransferListAcitivityTitleManagerListener(this);
        bindView();

        // Registered here and removed in onDestroy, so the registration lasts exactly as long as
        // the activity.
        ActivityStackHelper.addHandler(mFinishHandler);
        // An intent without the extra falls back to the upload list; the value is persisted so
        // getCurrentTaskListType matches what is shown.
        mCurrentTaskListType = getIntent().getIntExtra(TASK_LIST_TYPE, ID_UPLOAD_TASK);
        saveCurrentTaskListType(mCurrentTaskListType);

        // true builds the upload adapter and false the download adapter; both report back to this
        // activity through the same listener methods.
        mUploadTaskAdapter = new ExpandableTaskAdapter(this, true);
        mUploadTaskAdapter.setOnEditModeSelectedCountChangeListener(this);
        mUploadTaskAdapter.setOnReloadBtnClickListener(this);
        mUploadTaskAdapter.setOnListDataLoadCompleteListener(this);
        mDownloadTaskAdapter = new ExpandableTaskAdapter(this, false);
        mDownloadTaskAdapter.setOnEditModeSelectedCountChangeListener(this);
        mDownloadTaskAdapter.setOnReloadBtnClickListener(this);
        mDownloadTaskAdapter.setOnListDataLoadCompleteListener(this);

        mUploadTaskAdapter.setOnAllStartPauseClickListener(this);
        mDownloadTaskAdapter.setOnAllStartPauseClickListener(this);
        mUploadList.setAdapter(mUploadTaskAdapter);
        mDownloadList.setAdapter(mDownloadTaskAdapter);

        initViewState();

        clearStatusBar();

        // Paired with removeCallback in onDestroy, so the singleton does not keep a reference to a
        // destroyed activity.
        AlbumBackupRestoreManager.getInstance().addCallback(this);
    }

    private void initViewState() {
        isInitViewState = true;
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyTextView.setVisibility(View.VISIBLE);
        mEmptyTextView.setText(R.string.loading);
        mEmptyImageView.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(TASK_LIST_TYPE)) {
            mCurrentTaskListType = intent.getIntExtra(TASK_LIST_TYPE, ID_UPLOAD_TASK);
            saveCurrentTaskListType(mCurrentTaskListType);
            if (mCurrentTaskListType == ID_UPLOAD_TASK) {
                mEmptyImageView.setImageResource(R.drawable.icon_q_upload_listview_empty);
                mUploadList.setAdapter(mUploadTaskAdapter);
                expandAllGroup(mUploadList);
            } else {
                mEmptyImageView.setImageResource(R.drawable.icon_q_download_listview_empty);
                mDownloadList.setAdapter(mDownloadTaskAdapter);
                expandAllGroup(mDownloadList);
            }
            clearStatusBar();
        }
    }

    @Override
    protected void onDestroy() {
        NetdiskLog.debug(TAG, "onDestroy");
        // Undoes the registrations made in onCreate; the static flag is also reset so an operation
        // still running at destroy does not leave it true for the next instance.
        ActivityStackHelper.removeHandler(mFinishHandler);
        dismissDialog();

        if (isMultiOperating) {
            isMultiOperating = false;
        }

        AlbumBackupRestoreManager.getInstance().removeCallback(this);

        mUploadTaskAdapter.unregisterLoaderListener();
        mDownloadTaskAdapter.unregisterLoaderListener();

        super.onDestroy();
    }

    /**
     * Upload list with backup running cancels notification 1005; download list with album sync
     * running cancels 1004; any other combination cancels nothing.
     */
    private void clearStatusBar() {
        if (mCurrentTaskListType == ID_UPLOAD_TASK && NotificationHelper.isBackupRunning()) {
            NotificationHelper.cancelNotification(mContext, 1005);
        } else if (mCurrentTaskListType == ID_DOWNLOAD_TASK && NotificationHelper.isAlbumSyncRunning()) {
            NotificationHelper.cancelNotification(mContext, 1004);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mTitleManager.isNormalMode()) {
                    ((MainActivity) getParent()).back();
                } else {
                    mTitleManager.changeMode(TransferListAcitivityTitleManager.NORMAL_MODE);
                    onBack2NormalMode();
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    private void bindView() {
        mUploadList = (ExpandableListView) findViewById(R.id.upload_task_list_view);
        mUploadList.setOnGroupClickListener(new TransferListGroupClickListener(this));
        mUploadList.setOnItemLongClickListener(new UploadItemLongClickListener(this));
        mUploadList.setOnChildClickListener(new UploadChildClickListener(this));
        mDownloadList = (ExpandableListView) findViewById(R.id.download_task_list_view);
        mDownloadList.setOnGroupClickListener(new DownloadGroupClickListener(this));
        mDownloadList.setOnItemLongClickListener(new DownloadItemLongClickListener(this));
        mDownloadList.setOnChildClickListener(new DownloadChildClickListener(this));
        // showEditToolsBox
        editToolsBox = (LinearLayout) findViewById(R.id.edit_tools_box);
        // showEditToolsBox-Item
        editToolsShareBtn = (Button) findViewById(R.id.edit_tools_share_btn);
        // Both edit-tool buttons start disabled; onSelectCountChange enables them once at least
        // one item is selected.
        editToolsShareBtn.setEnabled(false);
        editToolsShareBtn.setOnClickListener(this);
        editToolsDeleteBtn = (Button) findViewById(R.id.edit_tools_delete_btn);
        editToolsDeleteBtn.setEnabled(false);
        editToolsDeleteBtn.setOnClickListener(this);

        mEmptyView = (ScrollView)findViewById(R.id.empty);
        mEmptyTextView = (TextView)findViewById(R.id.empty_text);
        mEmptyImageView = (ImageView)findViewById(R.id.empty_image);
        // The empty image starts as the upload icon, matching the default list type.
        mEmptyImageView.setImageResource(R.drawable.icon_q_upload_listview_empty);
        mBottomImageView = (ImageView)findViewById(R.id.bottom_empty_view);
    }

    /**
     * Storage ready with the plugin installed: streams the remote path through the plugin when the
     * network is up, else shows a toast. Storage ready without the plugin: plays from the provider
     * row when the remote path has one and the local file exists, else plays the local file, else
     * toasts that it is missing. Storage not ready: shows the plugin install screen the first
     * time, and opens the local file with openFile2 on every later call.
     */
    final void openVideoFile(TransferTask task) {
        OpenFileHelper openFileHelper = OpenFileHelper.getInstance();
        if (openFileHelper.isStorageReady(getApplicationContext())) {
            if (VideoPlayerPluginManager.getInstance().isInstalled()) {
                if (new ConnectivityChecker(getApplicationContext()).isNetworkAvailable()) {
                    VideoPlayerPluginManager.getInstance().playVideo(
                            getApplicationContext(), false, true,
                            CloudUris.buildUri(task.remotePath, AccountUtils.getInstance().getBduss()), true);
                } else {
                    ToastUtils.showToast(this, R.string.video_plugin_is_invalid);
                }
            } else {
                FileSystemProviderHelper mFileSystemProviderHelper =
                        new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
                Cursor cursor =
                        mFileSystemProviderHelper.queryByPath(getApplicationContext(),
                                task.remotePath);
                if (cursor != null && cursor.moveToFirst() && task.getLocalFile().exists()) {
                    openFileHelper.playVideoFromCursorChecked(cursor, this, true);
                } else {
                    // The cursor is closed on this path because it is not handed on to the player.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (task.getLocalFile().exists()) {
                        openFileHelper.playVideoFile(task.getLocalFile().getAbsolutePath(), this);
                    } else {
                        ToastUtils.showToastById(R.string.video_file_notfound);
                    }
                }
            }
        } else {
            // The HAS_SHOWN flag is written and committed before the install screen opens, so that
            // screen appears only once.
            if (!ConfigStore2.contains("com.baidu.netdisk.HAS_SHOWN")) {
                ConfigStore2.put("com.baidu.netdisk.HAS_SHOWN", true);
                ConfigStore2.commit();
                InstallVideoPlayerPluginActivity.showVideoPlayerPluginInstallActivity(getApplicationContext(),
                        CloudUris.buildUri(task.remotePath, AccountUtils.getInstance().getBduss()), true, true);
            } else {
                openFileHelper.openFile2(task.getLocalFile(), this);
            }
        }
    }

    protected void dismissProgress() {

    }

    @Override
    protected void onResume() {
        NetdiskLog.info(TAG, "onResume()");
        super.onResume();

        if (null != mUploadList) {
            mUploadList.invalidate();
        }

        updateTaskList();

        HandlerBroadcaster.broadcastWhat(111);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NetdiskLog.info(TAG, "onConfigurationChanged ");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NetdiskLog.info(TAG, "onSaveInstanceState");
    }

    /**
     * Expands every group of the attached adapter; a null list or a list without an adapter is
     * left alone.
     */
    private void expandAllGroup(ExpandableListView list) {
        if (list != null && list.getExpandableListAdapter() != null) {
            int groupCount = list.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                list.expandGroup(i);
            }
        }
    }

    /**
     * Does nothing during the initial loading state or before the views are bound. The selected
     * list is always VISIBLE and the other GONE; when the selected adapter is empty the empty view
     * shows on top with a type-specific icon, and groups are expanded only when there is data.
     * Example: download selected with an empty download adapter gives the empty view and download
     * icon visible, download list visible, upload list gone.
     */
    private void showListView(int listType) {
        if (isInitViewState) {
            return;
        }
        if (mUploadList == null || mDownloadList == null || mEmptyView == null) {
            return;
        }

        mEmptyTextView.setText(R.string.transfer_list_empty);
        if (listType == ID_UPLOAD_TASK) {
            mTitleManager.setUploadButtonSelected(true);
            if (mUploadList.getExpandableListAdapter() != null && !mUploadList.getExpandableListAdapter().isEmpty()) {
                mEmptyView.setVisibility(View.GONE);
                mEmptyImageView.setImageDrawable(null);
                mEmptyImageView.setVisibility(View.GONE);
                mUploadList.setVisibility(View.VISIBLE);
                mDownloadList.setVisibility(View.GONE);
                expandAllGroup(mUploadList);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyImageView.setImageResource(R.drawable.icon_q_upload_listview_empty);
                mEmptyImageView.setVisibility(View.VISIBLE);
                mUploadList.setVisibility(View.VISIBLE);
                mDownloadList.setVisibility(View.GONE);
            }
        } else {
            mTitleManager.setUploadButtonSelected(false);
            if (mDownloadList.getExpandableListAdapter() != null && !mDownloadList.getExpandableListAdapter().isEmpty()) {
                mEmptyView.setVisibility(View.GONE);
                mEmptyImageView.setImageDrawable(null);
                mEmptyImageView.setVisibility(View.GONE);
                mUploadList.setVisibility(View.GONE);
                mDownloadList.setVisibility(View.VISIBLE);
                expandAllGroup(mDownloadList);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyImageView.setImageResource(R.drawable.icon_q_download_listview_empty);
                mEmptyImageView.setVisibility(View.VISIBLE);
                mUploadList.setVisibility(View.GONE);
                mDownloadList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        NetdiskLog.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetdiskLog.info(TAG, "onStop");
    }

    @Override
    protected void onStart() {
        NetdiskLog.info(TAG, "onStart");
        super.onStart();
    }

    final void updateTaskList() {
        // Returns early if called before onCreate has built both adapters.
        if (null == mUploadTaskAdapter || null == mDownloadTaskAdapter) {
            return;
        }
        // showListView draws with the adapter's current contents; onListDataLoadComplete draws
        // again when the adapter reports its load finished.
        getCurrentShowTaskAdapter().refreshAll();
        showListView(mCurrentTaskListType);
    }

    /**
     * Only stores and persists the type; nothing is redrawn until the next updateTaskList or
     * showListView.
     */
    protected void setTargetViewType(int viewType) {
        mCurrentTaskListType = viewType;
        saveCurrentTaskListType(mCurrentTaskListType);
    }

    final void showEditToolsBox() {
        ((MainActivity) getParent()).hideTabs();
        Animation bottomBarShowAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_bar_show);
        editToolsBox.setVisibility(View.VISIBLE);
        editToolsBox.startAnimation(bottomBarShowAnim);
        mBottomImageView.setVisibility(View.GONE);
    }

    private void hideEditToolsBox() {
        ((MainActivity) getParent()).showTabs();
        editToolsBox.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the bottom image's layout space while the tab bar is
        // back.
        mBottomImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns null when the type is neither upload nor download; callers dereference the result
     * directly, so the type must be one of the two.
     */
    final ExpandableTaskAdapter getCurrentShowTaskAdapter() {
        return mCurrentTaskListType == ID_UPLOAD_TASK ? mUploadTaskAdapter : (mCurrentTaskListType == ID_DOWNLOAD_TASK ? mDownloadTaskAdapter : null);
    }

    @Override
    public void onBack2NormalMode() {
        mTitleManager.changeMode(TransferListAcitivityTitleManager.NORMAL_MODE);
        getCurrentShowTaskAdapter().setCheckMode(false);
        hideEditToolsBox();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_tools_delete_btn:
                startMultiOperate(MULTI_DELETE_TASK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectCountChange(int selectedCount) {
        mTitleManager.setEditModeSelectedNum(selectedCount);
        mTitleManager.setSelectBtnShowMode(!getCurrentShowTaskAdapter().isAllChecked());
        if (selectedCount > 0) {
            editToolsShareBtn.setEnabled(true);
            editToolsDeleteBtn.setEnabled(true);
        } else {
            editToolsShareBtn.setEnabled(false);
            editToolsDeleteBtn.setEnabled(false);
        }
    }

    @Override
    public void onEditModeSelectBtnClick(boolean selectAll) {
        if (selectAll) {
            getCurrentShowTaskAdapter().setAllItemChecked();
        } else {
            getCurrentShowTaskAdapter().setAllItemUnchecked();
        }
    }

    // 当用户点击菜单时，根据当前的模式来决定是暂停所有的还是开始所有的
    private void onMenuClick(boolean isPauseAllMode) {
        NetdiskLog.info(TAG, "isPauseAllMode = " + isPauseAllMode);
        if (isPauseAllMode) {
            // pause
            if (mCurrentTaskListType == ID_UPLOAD_TASK) {
                startMultiOperate(PAUSE_ALL_UPLOAD_TASK);
            } else {
                startMultiOperate(PAUSE_ALL_DOWNLOAD_TASK);
            }
        } else {
            // start
            if (mCurrentTaskListType == ID_UPLOAD_TASK) {
                startMultiOperate(START_ALL_UPLOAD_TASK);
            } else {
                startMultiOperate(START_ALL_DOWNLOAD_TASK);
            }
        }
    }

    /**
     * Posts the START_ALL code for the shown list, with arguments -1 and 0, to the TaskManager's
     * progress handler; without a handler nothing is sent.
     */
    final void sendMultiNotification() {
        Handler progressHandler = TaskManager.getInstance().getProgressHandler();
        if (null != progressHandler) {
            int operate = mCurrentTaskListType == ID_UPLOAD_TASK ? START_ALL_UPLOAD_TASK : START_ALL_DOWNLOAD_TASK;
            TransferTask.sendMessage(progressHandler, operate, -1, 0);
        }
    }

    /**
     * 处理多选操作
     */
    private void startMultiOperate(int operate) {
        // The flag is set before the task starts, so it already reads true while the task runs.
        isMultiOperating = true;
        new TransferOperationTask(this).execute(Integer.valueOf(operate));
    }

    void showDialog(String title, String message) {
        // The dialog is kept in mProgressDialog so dismissDialog can close it later.
        mProgressDialog = LoadingDialog.show(this, message);
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    final void dismissDialog() {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onReloadBtnClick() {
        // Reload uses the same background path as the other bulk operations.
        startMultiOperate(RELOAD_ALL_TASK);
    }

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
        mProgressHandler = new TransferListHandler2(this);
        mFinishHandler = new TransferListHandler(this);
        return mProgressHandler;
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    public void powerAdequated() {
        NetdiskLog.debug(TAG, "powerAdequated");
        AlbumBackupRestoreManager.getInstance().startBackup();
    }

    @Override
    public void powerLacked() {

    }

    /**
     * commit follows put so the value is persisted, not just held in the store.
     */
    private void saveCurrentTaskListType(int mCurrentTaskListType_) {
        ConfigStore2.put(TASK_LIST_TYPE, Integer.valueOf(mCurrentTaskListType_));
        ConfigStore2.commit();
    }

    /**
     * Static so other code can read the last shown type; returns -1 when no type has been saved
     * yet.
     */
    public static int getCurrentTaskListType() {
        return ConfigStore2.get(TASK_LIST_TYPE, Integer.valueOf(-1));
    }

    @Override
    public void onListDataLoadComplete(boolean isUpload) {
        isInitViewState = false;
        if (isUpload && mCurrentTaskListType == ID_UPLOAD_TASK) {
            showListView(mCurrentTaskListType);
        } else if (!isUpload && mCurrentTaskListType == ID_DOWNLOAD_TASK) {
            showListView(mCurrentTaskListType);
        }
    }

    @Override
    public void onBackupCallback(BackupInfo info) {
        NetdiskLog.info(TAG, "statuscode:" + info.getType());
    }

    @Override
    public void onUploadButtonClicked() {
        mCurrentTaskListType = ID_UPLOAD_TASK;
        saveCurrentTaskListType(mCurrentTaskListType);
        mEmptyImageView.setImageResource(R.drawable.icon_q_upload_listview_empty);
        mUploadList.setAdapter(mUploadTaskAdapter);
        showListView(mCurrentTaskListType);
        getCurrentShowTaskAdapter().refreshAll();

        clearStatusBar();
    }

    @Override
    public void onDownloadButtonClicked() {
        // Mirrors onUploadButtonClicked for the download list.
        mCurrentTaskListType = ID_DOWNLOAD_TASK;
        saveCurrentTaskListType(mCurrentTaskListType);
        mEmptyImageView.setImageResource(R.drawable.icon_q_upload_listview_empty);
        mDownloadList.setAdapter(mDownloadTaskAdapter);
        showListView(mCurrentTaskListType);
        getCurrentShowTaskAdapter().refreshAll();

        clearStatusBar();
    }

    @Override
    public void onAllStartPauseClicked(boolean isPauseAllMode) {
        onMenuClick(isPauseAllMode);
    }

}
