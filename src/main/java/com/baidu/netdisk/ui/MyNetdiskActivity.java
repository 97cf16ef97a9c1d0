package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.async.AbstractAsyncHandler;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.backup.albumbackup.model.AlbumQueryBean;
import com.baidu.netdisk.io.model.filesystem.FileDiffOperator;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.module.pullrefresh.PullToRefreshGridView;
import com.baidu.netdisk.module.toolbox.AppListPresenter;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.SelectFolderActivity;
import com.baidu.netdisk.plugin.videoplayer.InstallVideoPlayerPluginActivity;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.service.NetdiskApiServiceHelper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.loadProcess.listener.ActivityLoadFileListener;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.receiver.CreateQuotaTaskResultReceiver;
import com.baidu.netdisk.ui.receiver.GetUserConfReceiver;
import com.baidu.netdisk.ui.receiver.LimitedBackupTaskReceiver;
import com.baidu.netdisk.ui.widget.AlbumBackupDialog;
import com.baidu.netdisk.ui.widget.LoadingDialog;
import com.baidu.netdisk.ui.widget.PullDownWidgetListView;
import com.baidu.netdisk.ui.widget.titlebar.ITitleBarClickListener;
import com.baidu.netdisk.ui.widget.titlebar.MyNetdiskActivityTitleBarHelper;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.AppCvsCollector;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.CreateFolderHelper;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ScreenChangeReceiver;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk.util.ConfigSettings;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk.util.openfile.FileImagePreviewBeanLoader;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk.util.timer.NetworkRequestManager;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.ui.OtherLoginActivity;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;
import com.baidu.xcloud.netdisk.upgrade.OemCheckUpgradeResultReceiver;
import com.baidu.xcloud.netdisk.upgrade.UpgradeDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * 我的网盘activity
 * 显示当前用户的网盘所有文件
 */
public class MyNetdiskActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AbstractAsyncHandler.TaskCompleteListener<AlbumQueryBean>, IBackupCallback, IPopupwindowItemClickListener, ITitleBarClickListener {

    public static final String TAG = "MyNetdiskActivity";
    /**
     * 相册备份传递的数据
     */
    public static final String BACKUP_COM_DIR = "backup_com_dir";
    /**
     * 从搜索页跳转过来
     */
    public static final String ACTION_FROM_SERACH = "from_search";
    /**
     * 从相册备份跳转过来
     */
    public static final String ACTION_FROM_ALBUM_BACKUP = "from_album_backup";
    /**
     * 保存打开文件夹的路径
     */
    public static final String EXTRA_OPEN_DIR = "open_dir";

    /**
     * Bundle key that showDirFile uses to hand the folder or category content Uri to
     * onCreateLoader, which reads it back to build the CursorLoader.
     */
    private static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";

    /**
     * Delay in milliseconds (15 s) given to timerHelper, the NetworkRequestManager that
     * onBackupCallback restarts.
     */
    private static final int DELAY = 15 * 1000;
    // 请求受限备份任务时的数量上限
    private final static int LIMIT_COUNT = 500;

    /**
     * Operation codes for sendRequestProxy; only these two values are handled there, and any other
     * code falls through to the default case and does nothing.
     */
    private static final int OP_DOWNLOAD = 0;
    private static final int OP_DELETE = 3;

    private LayoutInflater inflater;

    private LinearLayout bottomBarView;
    private ImageView mBottomEmptyView;

    private ScrollView emptyView;
    private View loadingView;
    private ImageView emptyImageView;
    private TextView emptyTextView;

    private Button buttonRename;
    private Button buttonDownload;
    private Button buttonShare;
    private Button buttonDelete;
    private Button buttonMove;

    /**
     * 是否为编辑模式.<br>
     * true: 查看模式<br>
     * false: 编辑模式
     */
    boolean isViewMode = true;

    /**
     * 选择目标文件夹的请求码
     */
    private static final int RTN_CODE_PICK_DIRECTORY = 1;
    /**
     * Request code whose result, when it equals -1 (RESULT_OK), makes onActivityResult send
     * message 1091 to mMutiHandler.
     */
    static final int RTN_CODE_PICK_CONTACTS = 2;
    private static final int RTN_CODE_PICK_FILE = 0;

    private static final int MENU_ITEM_SEARCH = 1;
    private static final int MENU_ITEM_REFRESH = 2;
    private static final int MENU_ITEM_SORT = 4;
    private static final int MENU_ITEM_NEW_FOLDER = 5;

    /**
     * Data positions (header rows already subtracted) toggled by taps in edit mode. Its size is
     * compared with the adapter count to decide between the "select all" and "deselect all"
     * labels. cancel() empties it.
     */
    HashSet<Integer> selectedItems = new HashSet<Integer>();

    /**
     * Shared handler for this screen: registered with ActivityStackHelper in onCreate and removed
     * in onDestroy, returned from initHandler, used for delayed runnables, and passed to
     * ShareController only in edit mode.
     */
    private Handler mMutiHandler = new MyNetdiskHandler(this);

    /**
     * Version strings compared against the stored "apk_version" in isNeedReset.
     */
    private static final String EXCEPTION_VERION_3_2_0 = "3.2.0";

    private static final String EXCEPTION_VERION_3_2_1 = "3.2.1";

    /**
     * Cursors delivered by onLoadFinished, keyed by loader id, so that onLoaderReset can close the
     * cursor belonging to the loader being reset.
     */
    private SparseArray<Cursor> mCursors;

    /**
     * Sort order clause passed to every new CursorLoader. onCreateLoader reads it only when a
     * loader is created, so refreshListBySort must destroy existing loaders for a new order to
     * take effect.
     */
    private String mSort;

    /**
     * Folder to open when launched from search; getMyNetdiskFiles uses it once and then sets it
     * back to null.
     */
    protected String searchDir = null;

    protected boolean isFromSearchActivity = false;

    /**
     * Set when the category popup switches category; the next onResume reloads the list if history
     * is empty, then clears the flag.
     */
    private boolean needRefreshAfterCancelOptions = false;

    private FileSystemProviderHelper mFileSystemProviderHelper;

    private ScreenChangeReceiver mScreenChangeReceiver;

    //是否从传输界面过来
    boolean isFromTransmitActivity;

    protected String[] titleArray = null;

    boolean mHasImageCategoryShownTip;

    Dialog uploadDialog;
    /**
     * Becomes true when sendRequestProxy drops "/apps" from a delete request; onButtonDelete
     * resets it before each delete.
     */
    boolean bDelFileIncludeSystemFolder;

    /**
     * Incremented once for each diff or list request that refresh() and showDirFile() send.
     * Created in onCreate after the EnterRootRunnable is posted, which is only safe because the
     * posted runnable runs later on the handler.
     */
    AtomicInteger animCount;

    /**
     * mIsDiffFinish and mIsLocalLoadFinish together decide when refreshAdapter may show the
     * empty-folder view. mIsDiffRunning stops refresh() from starting a second diff while one is
     * running. mIsMoveFinishLoad is cleared before a move and set in onLoadFinished.
     */
    boolean mIsDiffFinish;
    boolean mIsDiffRunning;
    boolean mIsLocalLoadFinish;
    boolean mIsMoveFinishLoad;

    private CreateQuotaTaskResultReceiver mCreateQuotaTaskResultReceiver;

    private ResultReceiver mCheckUpgradeResultReceiver;
    private CreateFolderHelper mRenameHelper;

    private CreateFolderHelper mCreateFolderHelperFromMenu;
    CreateFolderHelper mCreateFolderHelperFromUpload;

    /**
     * 是否从相册备份跳转过来
     */
    boolean isAlbumBackup;

    PullToRefreshGridView mPullRefreshGridView;                         //网格视图
    PullDownWidgetListView mListView;                                   //mListView控件，显示云端文件
    private Dialog mProgressDialog;                                     //小菊花，用于显示正在进行的相关操作

    MyNetdiskActivityTitleBarHelper mTitleBarHelper;

    /**
     * Wraps the list view and the pull-to-refresh grid view, and forwards cursor, selection,
     * visibility and scroll calls to whichever one is active.
     */
    ViewModeSwitcher mViewModeSwitcher;
    /**
     * Data positions captured just before a bulk operation. Unlike selectedItems, it survives
     * cancel(), so the move result and delete handling can still read it after edit mode ends.
     */
    ArrayList<Integer> selectedItemPositions;

    /**
     * 用于托管正在显示的各个文件夹, 以
     * 保证在每个文件夹的可见性信息
     * 都正确的情况下, 能正常返回上
     * 一个文件夹
     */
    private Stack<String> historyPath = new Stack<String>();
    /**
     * 当前文件夹
     */
    String currentPath = "/";

    /**
     * 上传的目标路径
     */
    String currentUploadPath = "";

    /**
     * Zero means browse by folder path; a positive value is a category number that is also used as
     * the loader id and the titleArray index.
     */
    private int mCategory = 0;

    /**
     * 判断是否是以文件夹进入当前此文件夹
     */
    private boolean mIsEnterDir;

    /**
     * Category drop-down, created the first time it is shown and reused afterwards; back()
     * dismisses it before doing anything else.
     */
    private MyPopupMenu spinnerPopupWindow;

    private ResultReceiver mLimitedBackupTaskReceiver;

    /**
     * Time of the last accepted title-bar back tap, used for the 500 ms debounce in
     * onBackButtonClicked.
     */
    private long onClickBackTime;
    private ResultReceiver mGetUserConfReceiver;

    /**
     * Each receiver gets a Handler created on the thread that constructs the activity (the main
     * thread), so service results are delivered on the UI thread and may touch views.
     */
    final ResultReceiver mDiffResultReceiver = new MyNetdiskDiffResultReceiver(this, new Handler());
    final ResultReceiver mGetDirectoryFileListResultReceiver = new MyNetdiskDirectoryListResultReceiver(this, new Handler());
    final ResultReceiver mDeleteFileResultReceiver = new MyNetdiskDeleteResultReceiver(this, new Handler());
    private final ResultReceiver mMoveResultReceiver = new MyNetdiskMoveResultReceiver(this, new Handler());
    private ResultReceiver mRenameResultReceiver = new MyNetdiskRenameResultReceiver(this, new Handler());

    /**
     * Folder given by an album-backup intent. While isFromTransmitActivity is set, back() finishes
     * the activity once currentPath equals this value.
     */
    private String backupPath = "";

    /**
     * Timer that runs MyNetdiskBackupRefreshCallback after DELAY; onBackupCallback stops and
     * restarts it.
     */
    NetworkRequestManager timerHelper = new NetworkRequestManager(DELAY, new MyNetdiskBackupRefreshCallback(this));

    /**
     * Sets up tasks and configuration, then defers the first folder load by posting
     * EnterRootRunnable, and handles the launch intent. The intent is either a search jump, which
     * stores searchDir for the deferred load, or an album-backup jump, which opens the backup
     * folder at once. It ends with either the one-time third-party-login explanation dialog or the
     * album-backup prompt check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        NetdiskLog.debug("MyNetdiskActivity", "onCreate taskId = " + getTaskId());
        DailyActiveManager.reportFrontdesk();
        //设定默认的上传路径为当前路径
        currentUploadPath = currentPath;
        TaskManager.getInstance().initializeTasks(this);

        NetdiskLog.debug("MyNetdiskActivity", "onCreate,NetDiskUtils.isNeedReset=" + isNeedReset(this));
        // The diff configuration is reset only when isNeedReset finds an upgrade from one of the
        // two listed versions.
        if (isNeedReset(this)) {
            FileDiffOperator.initDiffConfig();
        }

        setCurrentCategory(0);

        NetdiskLog.debug("MyNetdiskActivity", "my netdisk oncreate");

        final Intent intent = getIntent();
        AlbumBackupRestoreManager.getInstance().addCallback(this);
        //记录网络类型
        NetdiskStatisticsLog.logEventWithValue("apigetlist_net_CNNIC", NetworkUtils.getNetworkTypeName(this));

        // User configuration is requested on every creation until the "is_get_userconf_ok" flag is
        // stored as true.
        if(!ConfigStore2.getBoolean("is_get_userconf_ok",false)){
            NetdiskLog.verbose(TAG, "getuserconf");
            if(mGetUserConfReceiver == null) {
                mGetUserConfReceiver = new GetUserConfReceiver();
            }
            new NetdiskApiServiceHelper().requestUserConf(getApplicationContext(), mGetUserConfReceiver, "albumbackup", "albumbackup");
        }
        // 确保默认目录可用
        NetDiskUtils.ensureDefaultDirectories(getApplicationContext());
        //延迟加载文件夹信息
        mMutiHandler.postDelayed(new EnterRootRunnable(this, this), 10L);
        animCount = new AtomicInteger(0);
        ActivityStackHelper.addHandler(mMutiHandler);
        if (intent != null) {
            if (ACTION_FROM_SERACH.equals(intent.getAction())) {
                searchDir = intent.getStringExtra(EXTRA_OPEN_DIR);
                isFromSearchActivity = true;
            } else {
                initAlbumBackup(intent);
            }
        }

        // If photo or video auto backup is already on, the album-backup dialog flag is set here,
        // so that startAlbumBackupHelper returns early and never prompts.
        if (NetDiskUtils.isPhotoAutoBackupOn() || NetDiskUtils.isVideoAutoBackupOn()) {
            ConfigStore2.putBoolean("album_backup_dialog", true);
            ConfigStore2.commit();
        }

        NetdiskLog.debug("MyNetdiskActivity", "OtherLoginActivity.otherAccountLogin" + OtherLoginActivity.mOtherAccountLogin + ":OtherLoginActivity.firstLogin:" + OtherLoginActivity.mFirstLogin);
        // The static first-login flags are cleared before the dialog is shown, so the explanation
        // appears only once per third-party login. In that case the album-backup check is skipped
        // for this creation.
        if (OtherLoginActivity.mOtherAccountLogin && OtherLoginActivity.mFirstLogin == 1) {
            OtherLoginActivity.mOtherAccountLogin = false;
            OtherLoginActivity.mFirstLogin = 0;
            showFristLogin();
        }else{
            //引导页正在显示时不启动
            if (!QuickSettingsActivity.isRunning) {
                startAlbumBackupHelper();
            }
        }
        AppCvsCollector.collect();
        AppListPresenter.loadAppList(getContext());
    }

    /**
     * Any exception from restoring the saved view state is logged and swallowed, so the activity
     * can still start without the restored state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        try{
            super.onRestoreInstanceState(savedInstanceState);
        }catch (Exception e){
            NetdiskLog.error(TAG,"onRestoreInstanceState");
        }
    }

    /**
     * Returns early unless every condition holds: the user has logged out manually before, the
     * album-backup dialog has not been shown, neither auto backup is on, and Wi-Fi is connected.
     * When it proceeds, it asks for up to LIMIT_COUNT limited backup tasks and sets the dialog
     * flag straight away, so the request is not repeated on later creations.
     */
    private void startAlbumBackupHelper(){
        NetdiskLog.verbose(TAG, "ready startAlbumBackupHelper");
        if (!ConfigStore.getBoolean("has_manual_logouted", false) || ConfigStore2.getBoolean("album_backup_dialog", false)
                || NetDiskUtils.isPhotoAutoBackupOn() || NetDiskUtils.isVideoAutoBackupOn() || !NetworkUtils.isWifiConnected(getApplicationContext())) {
            return;
        }
        NetdiskLog.verbose(TAG, "startAlbumBackupHelper");
        if(mLimitedBackupTaskReceiver == null) {
            mLimitedBackupTaskReceiver = new LimitedBackupTaskReceiver(MyNetdiskActivity.this, MyNetdiskActivity.this);
        }
        new NetdiskApiServiceHelper().requestLimitBackupTasks(getApplicationContext(), "albumbackup", mLimitedBackupTaskReceiver, LIMIT_COUNT);
        ConfigStore2.putBoolean("album_backup_dialog", true);
        ConfigStore2.commit();
    }

    /**
     * 点击自定义菜单
     *
     * @param itemId
     */
    private void onMenuItemClicked(int itemId) {

        switch (itemId) {
            case MENU_ITEM_SEARCH:
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                break;
            case MENU_ITEM_NEW_FOLDER:
                mCreateFolderHelperFromMenu = new CreateFolderHelper(MyNetdiskActivity.this, null, currentPath, null, 2);
                mCreateFolderHelperFromMenu.createFolder();
                break;

            case MENU_ITEM_REFRESH:
                NetdiskStatisticsLog.logEvent("apiget_all");
                if (new ConnectivityChecker(getApplicationContext()).checkNetworkAndPrompt()) {
                    refresh();
                }
                break;
            case MENU_ITEM_SORT:
                showSortDialog();
                break;

            default:
                break;
        }

    }

    int mSortRuleListPosition;

    /**
     * 排序显示对话框
     */
    final void showSortDialog() {
        int the = ConfigSettings.getSortRule();
        DialogBuilder builder = new DialogBuilder();
        String[] objects = getResources().getStringArray(R.array.sort_list_text);
        mSortRuleListPosition = the;
        int positiveText = R.string.ok;
        int negativeText = R.string.cancel;
        builder.showListDialog(this,
                R.string.sort_dialog_title,
                -1,
                positiveText,
                negativeText,
                objects,
                the,
                new MyNetdiskSortItemListener(this));
        builder.setListener(new MyNetdiskSortDialogListener(this));
    }

    /**
     * Destroys the loader of every folder in historyPath, the root loader when a category is
     * shown, and then the current loader. Each one is rebuilt with the new mSort when next shown.
     * Ids use toLowerCase().hashCode(), the same formula as showDirFile, so the matching loaders
     * are removed.
     */
    final void refreshListBySort(int sort) {
        mSort = NetDiskUtils.getSortRuleName(sort);
        //重启所有loader，实现排序
        LoaderManager loaderManager = getSupportLoaderManager();
        int size = historyPath.size();
        for (int i = 0; i < size; i++) {
            loaderManager.destroyLoader(historyPath.get(i).toLowerCase().hashCode());
        }
        if (mCategory > 0) {
            loaderManager.destroyLoader("/".hashCode());
        }

        destroyLoaderAndCursor();
        showDirFile(currentPath);
    }

    /**
     * 刷新整个列表
     */
    final void reFreshListView() {
        if (new ConnectivityChecker(getApplicationContext()).checkNetworkAndPrompt()) {
            NetdiskStatisticsLog.logEvent("apiget_all");
            NetdiskStatisticsLog.logEvent("use_pull_refresh");
            refresh();
        } else {
            mListView.onRefreshComplete(false);
        }
    }

    /**
     * Toggles between selecting everything and leaving edit mode. Selecting all adds positions
     * 0..count-1, for example 0,1,2 for three rows, and disables rename because rename needs
     * exactly one item. Rename is re-enabled before cancel() so that view mode starts with it
     * enabled.
     */
    private void selectAll() {

        if (isAllItemSelected()) {
            //恢复mRename按钮为选中状态
            buttonRename.setEnabled(true);
            cancel();
            changeLeftButtonMode();
        } else {
            mTitleBarHelper.setRightLabel(getResources().getString(R.string.deselect_all));
            mViewModeSwitcher.setAllChecked(true);

            setEditButtonsEnable(true);
            buttonRename.setEnabled(false);

            int count = mViewModeSwitcher.getCount();
            for (int position = 0; position < count; position++) {
                selectedItems.add(position);
            }
            setEditModeTitle();
        }

    }

    private void upload() {
        NetdiskStatisticsLog.logEvent("fileupload_dialog_open");

        // Filter ordinals in the same order as the first five grid items. UploadTypeItemListener
        // looks up the tapped position in this array; the sixth item, "new folder", is beyond it.
        int uploadTypes[] = {FileBrowser.FilterType.EImage.ordinal(),
                FileBrowser.FilterType.EDocument.ordinal(),
                FileBrowser.FilterType.EAudio.ordinal(),
                FileBrowser.FilterType.EVideo.ordinal(),
                FileBrowser.FilterType.EAllFiles.ordinal()};

        ArrayList<TypeItem> uploadTypeItems = new ArrayList<TypeItem>();
        uploadTypeItems.add(new UploadTypeItem(getString(R.string.type_pic), R.drawable.category_image, FileBrowser.FilterType.EImage.ordinal()));
        uploadTypeItems.add(new UploadTypeItem(getString(R.string.type_document), R.drawable.category_document, FileBrowser.FilterType.EDocument.ordinal()));
        uploadTypeItems.add(new UploadTypeItem(getString(R.string.type_audio), R.drawable.category_audio, FileBrowser.FilterType.EAudio.ordinal()));
        uploadTypeItems.add(new UploadTypeItem(getString(R.string.type_video), R.drawable.category_video, FileBrowser.FilterType.EVideo.ordinal()));
        uploadTypeItems.add(new UploadTypeItem(getString(R.string.type_all), R.drawable.category_all, FileBrowser.FilterType.EAllFiles.ordinal()));
        uploadTypeItems.add(new UploadTypeItem(getString(R.string.new_folder), R.drawable.category_new, FileBrowser.FilterType.EAllFiles.ordinal()));

        // The no-title feature is requested before the dialog is shown, and the content view is
        // set after show().
        uploadDialog = new MyCustomDialog(this, R.style.BaiduNetDiskDialogTheme);
        uploadDialog.setCanceledOnTouchOutside(false);
        View uploadTypeView = inflater.inflate(R.layout.upload_file_popup_gridview, null);
        GridView gridView = (GridView) uploadTypeView.findViewById(R.id.upload_gridview);
        TypeAdapter adapter = new TypeAdapter(getApplicationContext(), uploadTypeItems, R.layout.upload_list_type_item, 4);
        gridView.setAdapter(adapter);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gridView.setOnItemClickListener(new UploadTypeItemListener(this, uploadTypes));
        uploadDialog.show();
        uploadDialog.setContentView(uploadTypeView);

    }

    /**
     * 切换显示模式, 退出编辑模式
     */
    final void cancel() {

        mListView.setIsRefreshable(true);
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        MainActivity parent = (MainActivity) this.getParent();
        if (parent != null) {
            parent.showTabs();
        }

        mViewModeSwitcher.setChoiceMode(ListView.CHOICE_MODE_NONE);
        isViewMode = true;

        changeLeftButtonMode();

        mTitleBarHelper.setRightLabel(getResources().getString(R.string.upload));
        bottomBarView.setVisibility(View.GONE);

        if (isFromTransmitActivity) {
            mBottomEmptyView.setVisibility(View.GONE);
        } else {
            mBottomEmptyView.setVisibility(View.INVISIBLE);
        }

        selectedItems.clear();

    }

    /*
     * 切换页面为编辑模式
     */
    final void changeListToEditMode() {
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("NetDisk_Btn_Mutil_Selected_Click");

        mViewModeSwitcher.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEditButtonsEnable(false);

        Animation aniSlideIn = AnimationUtils.loadAnimation(this, R.anim.bottom_bar_show);
        bottomBarView.setVisibility(View.VISIBLE);
        bottomBarView.startAnimation(aniSlideIn);
        mBottomEmptyView.setVisibility(View.GONE);
        isViewMode = false;
        mTitleBarHelper.setTitleMode(0);
    }

    /**
     * 判断当是否是根目录
     *
     * @return true：是根目录
     * false：不是根目录
     */
    private boolean isRootDir() {

        return currentPath.equals("/");
    }

    /**
     * 刷新当前文件夹
     * 增量更新尚未成功时, 先执行一次增量更新, 再请求当前目录的文件列表
     */
    final void refresh() {
        NetdiskLog.debug(TAG, "refresh animcount:" + animCount.intValue());
        if (!FileDiffOperator.isSuccessful()) {
            if (!mIsDiffRunning) {
                mIsDiffRunning = true;
                animCount.incrementAndGet();

                if (mViewModeSwitcher.getCount() == 0) {
                    showLoadingDialog(R.string.is_refreshing);
                }

                FileSystemServiceHelper.startDiff(getApplicationContext(), mDiffResultReceiver);
            }

            animCount.incrementAndGet();
            sendPageListRequest(currentPath);

        } else {
            if (getCurrentCategory() > 0) {
                if (!mIsDiffRunning) {
                    mIsDiffRunning = true;
                    animCount.incrementAndGet();
                    if (mViewModeSwitcher.getCount() == 0) {
                        showLoadingDialog(R.string.is_refreshing);
                    }
                    FileSystemServiceHelper.startDiff(getApplicationContext(), mDiffResultReceiver);
                }
            } else {

                animCount.incrementAndGet();
                if (mViewModeSwitcher.getCount() == 0) {
                    showLoadingDialog(R.string.is_refreshing);
                }
                FileSystemServiceHelper.getDirectoryFileList2(getApplicationContext(), mGetDirectoryFileListResultReceiver, currentPath, false);
            }
        }
        NetdiskLog.debug(TAG, "after refresh animcount:" + animCount.intValue());
        NetdiskLog.debug(TAG, "refresh()");
    }

    /**
     * 手动刷新调用的
     *
     * @param view
     */
    public void refresh(View view) {
        NetdiskStatisticsLog.logEvent("apiget_all");
        if (new ConnectivityChecker(getApplicationContext()).checkNetworkAndPrompt()) {
            refresh();
        }
    }

    /*
     * 返回上级文件夹
     */
    final void back() {
        NetdiskLog.debug(TAG, "current path is" + currentPath + ", and mCategory:" + mCategory);

        if (isFromSearchActivity) {
            isFromSearchActivity = false;
            finish();
            return;
        }
        if (isFromTransmitActivity) {
            if (isViewMode) {
                if (currentPath.equals(backupPath)) {
                    isFromTransmitActivity = false;
                    finish();
                } else {
                    currentPath = historyPath.pop();
                    showDirFile(currentPath);
                    changeLeftButtonMode();
                }
            } else {
                cancel();
                changeLeftButtonMode();
            }

            return;
        }
        if (spinnerPopupWindow != null && spinnerPopupWindow.isShowing()) {
            //先取消popupwindow
            spinnerPopupWindow.dismiss();
        } else {
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }

            if (!isViewMode) {
                cancel();
                changeLeftButtonMode();
            } else if (historyPath.size() > 0) {
                //属于文件夹
                mViewModeSwitcher.setViewVisibility(View.GONE);
                mViewModeSwitcher.scrollToTop();
                mIsEnterDir = true;
                destroyLoaderAndCursor();

                currentPath = historyPath.pop();

                showDirFile(currentPath);
                changeLeftButtonMode();
            } else if (getCurrentCategory() != 0) {
                mIsEnterDir = true;
                changeToInitialState();
            } else {
                //已经在根目录
                MainActivity parent = (MainActivity) this.getParent();
                if (parent != null) {
                    parent.back();        //返回上级Activity
                }
            }
        }
    }

    /**
     * Opens the in-app search screen and returns true, so the system search UI is not shown.
     */
    @Override
    public boolean onSearchRequested() {
        startSearchActivity();
        return true;
    }

    final void startSearchActivity() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Handles three results. Picked files are uploaded to the path returned under
     * "com.baidu.netdisk.TO_UPLOAD_PATH". A picked target folder starts the move of the previously
     * selected items. The remaining request codes trigger a handler message or the quick-settings
     * follow-up. The move uses selectedItemPositions captured in onButtonMove, because edit mode
     * may have changed since the picker opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RTN_CODE_PICK_FILE:
                if (null != data) {
                    long startTime = System.currentTimeMillis();
                    ArrayList<Uri> files = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    String uploadPath = data.getStringExtra("com.baidu.netdisk.TO_UPLOAD_PATH");
                    NetdiskLog.debug(TAG, "uploadPath = " + uploadPath);
                    TaskManager.getInstance().uploadFiles(files, uploadPath, new ActivityLoadFileListener(this));
                    long endTime = System.currentTimeMillis();
                    NetdiskLog.debug(TAG, "asyncProcessUploadFile cost = " + (endTime - startTime));
                }

                break;

            case RTN_CODE_PICK_DIRECTORY:
                // Cancelling the folder picker also leaves edit mode, so the selection is dropped.
                if (resultCode == RESULT_CANCELED) {
                    cancel();
                    changeLeftButtonMode();
                    return;
                }

                String target = data.getStringExtra("SELECT_PATH");
                if (TextUtils.isEmpty(target)) {
                    return;
                }

                // A trailing slash is removed unless the target is the root, for example "/docs/"
                // becomes "/docs". This lets the equality check below and the subfolder check
                // match the form that currentPath uses.
                if (!"/".equals(target)) {
                    if (target.endsWith("/")) {
                        target = target.substring(0, target.length() - 1);
                    }
                }

                if (target.equals(currentPath)) {
                    //禁止移动到当前所在目录
                    ToastUtils.showToastById(R.string.move_exist);
                    return;
                }

                ArrayList<String> srcFileList = new ArrayList<String>();
                ArrayList<String> fileNames = new ArrayList<String>();
                int count = selectedItemPositions.size();

                // The subfolder check appends "/" to both sides so that sibling names sharing a
                // prefix do not match. For example, moving folder "/a" into "/a/b" gives temp
                // "/a/b/", which starts with "/a/", so it is refused. Moving "/a" into "/ab" gives
                // "/ab/", which does not start with "/a/".
                String temp = target + "/";

                for (int i = 0; i < count; i++) {
                    Cursor item = mViewModeSwitcher.getItem(selectedItemPositions.get(i));
                    if (item != null) {
                        boolean isDir = PathUtils.isFolderType(item.getInt(FileSystemContract.Query.ISDIR));
                        String curr = getCurrentPath(item);
                        if (curr.startsWith("/来自：")) {
                            NetdiskStatisticsLog.logEvent("move_from_special_folders");
                        }
                        if (isDir && temp.startsWith(curr + "/")) {
                            ToastUtils.showToastById(R.string.move_failed_to_subdirectory);
                            return;
                        }
                        srcFileList.add(curr);
                        fileNames.add(item.getString(FileSystemContract.Query.FILE_NAME));
                    }
                }

                // mIsMoveFinishLoad is cleared here. onLoadFinished sets it and calls notifyAll
                // while this progress dialog is showing. The parent path is null for categories,
                // because category items come from many folders.
                showLoadingDialog(R.string.move_loading);
                mIsMoveFinishLoad = false;
                FileSystemServiceHelper.moveFiles(getApplicationContext(), mMoveResultReceiver, srcFileList, fileNames, target, getCurrentCategory() > 0 ? null : currentPath);
                break;

            case RTN_CODE_PICK_CONTACTS:
                if (-1 == resultCode) {
                    mMutiHandler.sendMessage(mMutiHandler.obtainMessage(1091));
                }
                break;
            // After the user-guide screen returns, the pending quota-task result is flushed. If
            // onResume has not yet created the receiver, the main thread sleeps 100 ms once before
            // checking again.
            case 1111:
                if (RESULT_OK == resultCode) {
                    QuickSettingsActivity.processUserGuideResult(this);
                }
                //接收器尚未创建时稍等100ms
                if (mCreateQuotaTaskResultReceiver == null) {
                    SystemClock.sleep(100L);
                }
                if (mCreateQuotaTaskResultReceiver != null) {
                    mCreateQuotaTaskResultReceiver.flushPendingResult();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 获取我的网盘的文件列表
     */
    final void getMyNetdiskFiles() {
        //设置当前根目录
        NetdiskLog.debug(TAG, "get mynetdisk");
        if (!NetDiskUtils.isNullOrEmpty(searchDir)) {
            NetdiskLog.debug(TAG, "mOpenDir = " + searchDir);
            //如果是从搜索页跳转过来，则显示指定目录下的文件
            currentPath = searchDir;
            searchDir = null;
        }

        showDirFile(currentPath);
    }

    /**
     * When logged in, a quota-task receiver is created on first login or upgrade. It is told
     * whether quick settings were not shown, so it knows whether to report its result now. Upgrade
     * and version-change tasks run through NetDiskUtils helpers. A pending category switch reloads
     * the list only when the history is empty. The left label shows the category title, or
     * otherwise the folder's display name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NetdiskLog.debug(TAG, "onResume taskId = " + getTaskId());
        if (AccountUtils.getInstance().isLogin()) {
            boolean isFirstLoginOrUpgraded = NetDiskUtils.isFirstLoginOrUpgraded();
            boolean showQuickSettings = QuickSettingsActivity.startQuickSettingsActivity(this);
            if (isFirstLoginOrUpgraded) {
                //首次登入或安装 创建quotatask 任务
                mCreateQuotaTaskResultReceiver = new CreateQuotaTaskResultReceiver(this, !showQuickSettings);
                FileSystemServiceHelper.createTaskType7IfNeeded(getApplicationContext(), mCreateQuotaTaskResultReceiver);
            }
        }
        NetDiskUtils.runAfterApkUpgrade(new MyNetdiskStartupRunnable(this));
        final VideoPlayerPluginManager manager = VideoPlayerPluginManager.getInstance();
        //增加最新版本相关执行操作
        NetDiskUtils.runAfterApkVersionChange(new MyNetdiskUpgradeTask(this, manager));
        //取消操作后需要刷新数据源
        if (needRefreshAfterCancelOptions) {
            if (historyPath.size() == 0) {
                //只在根目录下刷新
                showDirFile(currentPath);
            }

            needRefreshAfterCancelOptions = false;
        }

        int currentCategory = getCurrentCategory();
        String title = NetDiskUtils.getDisplayName(currentPath);
        if (currentCategory > 0) {
            title = getCurrentCategoryTile();
        }
        mTitleBarHelper.setLeftLabel(title);

        // 在onRsume()里统计
        DailyActiveManager.reportFrontdesk();
        NetdiskLog.debug(TAG, "my netdisk onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initAlbumBackup(intent);
    }

    /**
     * Only acts on ACTION_FROM_ALBUM_BACKUP with a non-empty BACKUP_COM_DIR extra. The history is
     * reset to the current folder, so one back press has somewhere to return to. A missing leading
     * slash is added, for example "backup" becomes "/backup". The transfer flag is set so that
     * back() finishes the activity when it reaches this folder again.
     */
    private void initAlbumBackup(final Intent intent) {
        //判断是否从相册备份跳转过来
        if (ACTION_FROM_ALBUM_BACKUP.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            backupPath = bundle.getString(BACKUP_COM_DIR);
            if (backupPath == null || backupPath.length() <= 0) {

                return;
            }
            isAlbumBackup = true;
            NetdiskLog.info(TAG, "backupPath=" + backupPath);

            historyPath.clear();
            historyPath.add(currentPath);//保存根目录 返回上一级能出去
            if (!backupPath.startsWith("/")) {
                backupPath = new StringBuffer().append("/").append(backupPath).toString();
            }
            currentPath = backupPath;
            changeLeftButtonMode();
            isFromTransmitActivity = true;
            mBottomEmptyView.setVisibility(View.GONE);
            showDirFile(backupPath);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetdiskLog.debug(TAG, "onStop() taskId = " + getTaskId());
    }

    /**
     * Cleans up before super.onDestroy(): the current loader, the handler and backup-callback
     * registrations, image-loader resources, the screen receiver registered in initListener, and
     * any open create-folder or rename dialogs.
     */
    @Override
    protected void onDestroy() {
        NetdiskLog.debug(TAG, "onDestroy() taskId = " + getTaskId());
        NetdiskLog.debug(TAG, "my netdisk onDestroy mCursors:" + mCursors.size());
        destroyLoaderAndCursor();

        ActivityStackHelper.removeHandler(mMutiHandler);
        AlbumBackupRestoreManager.getInstance().removeCallback(this);

        ImageLoaderManager.getInstance().release();
        unregisterReceiver(mScreenChangeReceiver);
        mHasImageCategoryShownTip = false;
        if (mRenameHelper != null) {
            mRenameHelper.dismissDialog();
        }
        if (mCreateFolderHelperFromMenu != null) {
            mCreateFolderHelperFromMenu.dismissDialog();
        }
        if (mCreateFolderHelperFromUpload != null) {
            mCreateFolderHelperFromUpload.dismissDialog();
        }
        super.onDestroy();

    }

    /**
     * 发送获取文件列表页的更新请求
     *
     * @param path 查询path对应的更新
     */
    private void sendPageListRequest(String path) {
        int category = getCurrentCategory();
        if (category > 0) {
            FileSystemServiceHelper.getCategoryFileList2(getApplicationContext(), mGetDirectoryFileListResultReceiver, category);
        } else {
            FileSystemServiceHelper.getDirectoryFileList2(getApplicationContext(), mGetDirectoryFileListResultReceiver, path, !FileDiffOperator.isSuccessful());
        }

        NetdiskLog.info(TAG, "list currentpath = " + path);

    }

    /**
     * 进入文件夹
     *
     * @param path 当前目录的完整路径
     */
    final void enterDir(String path) {
        showDirFile(path);
        NetdiskLog.debug(TAG, "enterdir");
        mIsEnterDir = true;
        //重设位置
        mViewModeSwitcher.scrollToTop();
    }

    /**
     * 创建loader
     * 获取path目录下的文件列表，并在界面上显示出来
     *
     * @param path 要显示文件的文件路径
     */
    private void showDirFile(String path) {
        updateVersion();
        mViewModeSwitcher.setScrollPosition(getCurrentCategory());
        emptyView.setVisibility(View.GONE);

        mViewModeSwitcher.setViewVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        //获取本地文件列表
        String bduss = AccountUtils.getInstance().getBduss();
        int loaderId = mCategory > 0 ? mCategory : path.toLowerCase().hashCode();

        Bundle bundle = new Bundle();
        if (mCategory > 0) {
            bundle.putParcelable(EXTRA_URI, CloudUris.getCategoryUri(mCategory, bduss));
        } else {
            // Only the Uri path is normalized: "" becomes "/" and "/docs" becomes "/docs/".
            if (TextUtils.isEmpty(path)) {
                path = "/";
            }

            if (!path.endsWith("/")) {
                path = path + "/";
            }
            bundle.putParcelable(EXTRA_URI, CloudUris.getPathUri(path, bduss));
        }

        getSupportLoaderManager().initLoader(loaderId, bundle, this);

        //设定默认的上传路径为当前路径
        currentUploadPath = currentPath;
        if (isFromSearchActivity) {
            mTitleBarHelper.setTitleMode(0);
            mTitleBarHelper.setCenterLabel(NetDiskUtils.getDisplayName(currentPath));
        }
        if (getCurrentCategory() == 0) {
            mTitleBarHelper.setLeftLabel(NetDiskUtils.getDisplayName(currentPath));
        }
        // Before the first successful diff, a direct list request is added so the folder can fill
        // from the server. After that, only the diff below is sent. The flags reset here make
        // refreshAdapter wait for this diff before showing an empty folder.
        if (!FileDiffOperator.isSuccessful()) {
            animCount.incrementAndGet();
            sendPageListRequest(currentPath);
        }

        mIsDiffFinish = false;
        mIsLocalLoadFinish = false;
        mIsDiffRunning = true;
        animCount.incrementAndGet();
        FileSystemServiceHelper.startDiff(getApplicationContext(), mDiffResultReceiver);
    }

    /**
     * In view mode, opens the tapped row; in edit mode, toggles its selection. The position is
     * shifted by the header count so that it indexes the cursor. When headers exist the adapter is
     * a HeaderViewListAdapter, so the cursor is taken from the adapter it wraps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 查看模式下打开文件或文件夹, 编辑模式下切换选中状态
        position -= mViewModeSwitcher.getHeaderViewsCount();
        if (isViewMode) {
            Cursor item = null;
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                item = ((CursorAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).getCursor();
            } else {
                item = ((CursorAdapter) adapter).getCursor();
            }
            if (item == null) {
                NetdiskLog.warn(TAG, "onItemClick item is null ,position:" + position);
            }
            item.moveToPosition(position);

            boolean isFolder = PathUtils.isFolderType(item.getInt(FileSystemContract.Query.ISDIR));
            String name = item.getString(FileSystemContract.Query.FILE_NAME);
            String path = item.getString(FileSystemContract.Query.SERVER_PATH);
            String fullPath = PathUtils.buildFullPath(path, name);
            if (isFolder) {
                historyPath.push(currentPath);
                // Child paths are built from currentPath: at the root "/" plus "docs" gives
                // "/docs", and inside "/docs" the result is "/docs/sub". The parent is pushed
                // first so that back() can return to it.
                if (isRootDir()) {
                    currentPath = currentPath + PathUtils.extractName(fullPath, name);
                } else {
                    currentPath = currentPath + "/" + PathUtils.extractName(fullPath, name);
                }
                enterDir(currentPath);
                //修改左键显示
                changeLeftButtonMode();
            } else if (NetDiskUtils.isImageFile(name)) {
                NetdiskStatisticsLog.logOpenFile(fullPath);
                NetdiskStatisticsLog.logEvent("open_image_file");
                DialogHelper.announceAccessibilityText(this, view, getString(R.string.accessibility_open_file) + name);
                OpenFileHelper.getInstance().showImagePreview(this,
                       new FileImagePreviewBeanLoader(item,position));
            } else if(item.getInt(FileSystemContract.Query.FILE_CATEGORY)==1||NetDiskUtils.isVideoFile(name)){
                //离线下载的文件和视频文件单独处理
                NetdiskStatisticsLog.logOpenFile(fullPath);
                if (VideoPlayerPluginManager.getInstance().isUpgrading()) {
                    if(OpenFileHelper.getInstance().isStorageReady(getApplicationContext())){
                        ToastUtils.showToastById(R.string.video_plugin_is_upgrading_tip);
                    }else {
                        ToastUtils.showToastById(R.string.video_plugin_is_downloading_tip);
                    }
                }else if(OpenFileHelper.getInstance().isStorageReady(getApplicationContext())){
                    //检查插件是否可用 可用直接打开 不可用打开插件下载弹窗
                    if(VideoPlayerPluginManager.getInstance().isInstalled()){
                        if(new ConnectivityChecker(this).isNetworkAvailable()) {
                            VideoPlayerPluginManager.getInstance().playVideo(getApplicationContext(), false, true, CloudUris.getDirectoryUri(path, AccountUtils.getInstance().getBduss()));
                        }else {
                            ToastUtils.showLongToast(this,R.string.video_plugin_is_invalid);
                        }
                    }else {
                        DialogHelper.announceAccessibilityText(this, view, getString(R.string.accessibility_open_file) + name);
                        OpenFileHelper.getInstance().playVideoFromCursor(item, this);
                   }
                }else {
                    //插件下载弹窗只提示一次 之后直接打开
                    if(!ConfigStore2.isFlagSet("com.baidu.netdisk.HAS_SHOWN")){
                        ConfigStore2.putBoolean("com.baidu.netdisk.HAS_SHOWN", true);
                        ConfigStore2.commit();
                        InstallVideoPlayerPluginActivity.showVideoPlayerPluginInstallActivity(getApplicationContext(), CloudUris.getDirectoryUri(path, AccountUtils.getInstance().getBduss()));
                    }else{
                        OpenFileHelper.getInstance().openFromCursor(item,getApplicationContext());
                    }
                }
            } else {
                NetdiskStatisticsLog.logOpenFile(fullPath);
                OpenFileHelper.getInstance().openFromCursor(item, this);
            }
        } else {
            Integer i = position;
            if (!selectedItems.contains(i)) {
                selectedItems.add(i);
            } else {
                selectedItems.remove(i);
            }

            // Deselecting the last item leaves edit mode. With exactly one item selected rename is
            // enabled; with more, every action except rename is enabled.
            if (selectedItems.isEmpty()) {
                cancel();
                changeLeftButtonMode();
            } else {
                if (selectedItems.size() == 1) {
                    buttonRename.setEnabled(true);
                } else {
                    setEditButtonsEnable(true);
                    buttonRename.setEnabled(false);
                }

                setEditModeTitle();

                if (!isAllItemSelected()) {
                    mTitleBarHelper.setRightLabel(getResources().getString(R.string.select_all));
                } else {
                    mTitleBarHelper.setRightLabel(getResources().getString(R.string.deselect_all));
                }
            }
        }
    }

    /**
     * 设置编辑模式的左键右键中间部分的文字
     */
    private void setEditModeTitle() {
        String title = getResources().getString(R.string.selected_file_to_edit, selectedItems.size());
        mTitleBarHelper.setCenterLabel(title);
        mTitleBarHelper.setTitleMode(0);
    }

    /**
     * Long press enters edit mode with the pressed row checked, and only in view mode. Returning
     * true consumes the event, so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isViewMode) {
            position -= mViewModeSwitcher.getHeaderViewsCount();
            showEditModeView(position);
        }

        return true;
    }

    /**
     * Category title from titleArray for categories, otherwise the display name of currentPath.
     */
    private String getCategoryTitleName() {
        int currentCategory = getCurrentCategory();
        String title = currentCategory > 0 ? titleArray[currentCategory] : NetDiskUtils.getDisplayName(currentPath);

        return title;
    }

    /**
     * Full cloud path of a row. In a category it is built from the row's own server path and name;
     * otherwise from currentPath, for example "/" + "a.txt" gives "/a.txt" and "/docs" gives
     * "/docs/a.txt".
     */
    private String getCurrentPath(Cursor item) {
        String name = item.getString(FileSystemContract.Query.FILE_NAME);
        String path = item.getString(FileSystemContract.Query.SERVER_PATH);

        String fullPath = PathUtils.buildFullPath(path, name);

        return getCurrentCategory() > 0 ? fullPath : isRootDir() ? currentPath + name : currentPath + "/" + name;
    }

    /**
     * 根据查询的结果刷新界面状态
     */
    final void refreshAdapteStatus(boolean isEmpty) {
        NetdiskLog.debug(TAG, "viewModeSwitcher.isAdapterEmpty():" + isEmpty);
        if (isEmpty) {
            emptyImageView.setVisibility(View.VISIBLE);
            emptyTextView.setText(R.string.folder_empty);
            emptyView.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(R.drawable.icon_q_folder_listview_empty);
            new ConnectivityChecker(getApplicationContext()).checkNetworkAndPrompt();

            mViewModeSwitcher.setViewVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyImageView.setImageDrawable(null);
            emptyImageView.setVisibility(View.GONE);

            mViewModeSwitcher.setViewVisibility(View.VISIBLE);
            if (mIsEnterDir) {
                mIsEnterDir = false;
                mViewModeSwitcher.scrollToTop();
            }
        }
        if (!isViewMode) {
            if (isAllItemSelected()) {
                mTitleBarHelper.setRightLabel(getResources().getString(R.string.deselect_all));
            } else {
                mTitleBarHelper.setRightLabel(getResources().getString(R.string.select_all));
            }
        }
        loadingView.setVisibility(View.GONE);

    }

    // 以下是对delete，share，rename，download，move等按钮的功能实现

    final void onButtonDelete() {
        NetdiskLog.debug(TAG, "Delete button clicked");
        bDelFileIncludeSystemFolder = false;
        if (!isViewMode) {
            NetdiskLog.debug(TAG, "delete In Edit Mode");
            selectedItemPositions = getSelectedItemsPosition();
        }
        if (null != selectedItemPositions) {
            if (selectedItemPositions.size() > 100) {
                ToastUtils.showToast(this, R.string.delete_overflow);
            } else {
                boolean hasAppsUnderFolder = false;
                boolean hasAppsFolderSelected = false;
                boolean onlySelectedSystemFolder = true;
                for (Integer i : selectedItemPositions) {
                    Cursor item = mViewModeSwitcher.getItem(i);
                    if (item != null) {
                        String path = getCurrentPath(item);
                        if ("/apps".equals(path)) {
                            hasAppsFolderSelected = true;
                        } else if (path.contains("/apps")) {
                            hasAppsUnderFolder = true;
                            onlySelectedSystemFolder = false;
                        } else {
                            onlySelectedSystemFolder = false;
                        }
                    }
                }

                if (this.currentPath.equals("/") && onlySelectedSystemFolder) {
                    ToastUtils.showToast(this, R.string.delete_sysfolder_err);
                    return;
                }

                String title = getString(R.string.my_netdisk_edit_delete);
                String cancel = getString(R.string.cancel);
                String content1 = "";
                String content2 = "";
                if (hasAppsFolderSelected == false && hasAppsUnderFolder) {
                    content1 = getString(R.string.delete_file_dialog_title);
                    content2 = getString(R.string.delete_system_file_dialog_content);
                } else if (hasAppsFolderSelected) {
                    StringBuffer buffadd = new StringBuffer();
                    buffadd.append(getString(R.string.delete_file_dialog_confirm)).append("\n\r")
                            .append(getString(R.string.can_not_delete_apps));
                    content1 = getString(R.string.delete_file_dialog_title);
                    content2 = buffadd.toString();
                } else {
                    content1 = getString(R.string.delete_file_dialog_title);
                    content2 = getString(R.string.delete_file_dialog_confirm_more_tips);
                }

                DialogBuilder builder = new DialogBuilder();
                builder.showDialog(this, content1, content2, title, cancel);
                builder.setListener(new MyNetdiskProxyDialogListener(this));
            }

        }
    }

    /**
     * Refuses more than 100 items. Otherwise it converts each selected row into a CloudFile with a
     * matching folder flag. The activity handler is passed to ShareController only in edit mode.
     */
    final void onButtonShare() {

        if (!isViewMode) {
            selectedItemPositions = getSelectedItemsPosition();
        }

        if (null != selectedItemPositions) {
            if (selectedItemPositions.size() > 100) {
                ToastUtils.showToast(this, R.string.share_overflow);
            } else {
                ArrayList<CloudFile> shareList = new ArrayList<CloudFile>();
                boolean[] isDirFlags = new boolean[selectedItemPositions.size()];
                for (int i = 0; i < selectedItemPositions.size(); i++) {
                    Cursor item = mViewModeSwitcher.getItem(selectedItemPositions.get(i));
                    if (item != null) {
                        CloudFile file = PathUtils.toCloudFile(item);
                        shareList.add(file);
                        isDirFlags[i] = PathUtils.isFolderType(item.getInt(FileSystemContract.Query.ISDIR));
                    }
                }

                Handler handler = isViewMode ? null : mMutiHandler;

                ShareController controller = new ShareController(this, shareList, isDirFlags, handler, buttonShare);
                controller.showDialog(3);
            }
        }
    }

    /**
     * Rename proceeds only when exactly one item is checked. The parent path passed on is null in
     * a category, because the item's folder is not currentPath there.
     */
    final void onButtonRename() {
        selectedItemPositions = getSelectedItemsPosition();
        if (null == selectedItemPositions || selectedItemPositions.isEmpty() || selectedItemPositions.size() > 1) {
            return;
        } else {
            Cursor item = mViewModeSwitcher.getItem(selectedItemPositions.get(0));
            String oldPath = getCurrentPath(item);
            String oldName = item.getString(FileSystemContract.Query.FILE_NAME);
            mRenameHelper = new CreateFolderHelper(MyNetdiskActivity.this, mRenameResultReceiver, oldPath, oldName, -1);
            mRenameHelper.rename(getCurrentCategory() > 0 ? null : currentPath);
        }
    }

    /**
     * In edit mode the checked positions are read first. For delete, edit mode is then left right
     * away; for download it stays, because addToDownloadTask decides when to cancel. Without a
     * position list nothing happens.
     */
    final void sendRequestProxy(boolean editMode, int op) {

        if (editMode && op != OP_DOWNLOAD) {
            NetdiskLog.debug(TAG, "editMode && op != MyNetdiskActivity.OP_DOWNLOAD");
            selectedItemPositions = getSelectedItemsPosition();
            cancel();
        } else if (editMode && op == OP_DOWNLOAD) {
            NetdiskLog.debug(TAG, "editMode && op == MyNetdiskActivity.OP_DOWNLOAD");
            selectedItemPositions = getSelectedItemsPosition();
        }

        if (null == selectedItemPositions) {
            NetdiskLog.debug(TAG, "mSelectItems is null");
            return;
        }

        switch (op) {
            case OP_DOWNLOAD:

                // The download goes only ahead if the default local folder exists or can be
                // created, and the selection has at most 100 items.
                String path = SettingUtils.getDefaultDirectory(this);
                if (ensureDefaultFolderExist(path)) {
                    if (selectedItemPositions.size() > 100) {
                        ToastUtils.showToast(this, R.string.download_file_overflow);
                        return;
                    }

                    addToDownloadTask();

                }

                break;
            case OP_DELETE:
                ArrayList<String> deleteList = new ArrayList<String>();
                Iterator<Integer> iter = selectedItemPositions.iterator();
                while (iter.hasNext()) {
                    Integer next = iter.next();
                    Cursor item = mViewModeSwitcher.getItem(next);
                    String fullPath = getCurrentPath(item);
                    NetdiskLog.debug(TAG, fullPath + " will be deleted");
                    // "/apps" is removed from the positions and noted in
                    // bDelFileIncludeSystemFolder; every other path goes into the delete request.
                    if ("/apps".equals(fullPath)) {
                        bDelFileIncludeSystemFolder = true;
                        iter.remove();
                    } else {
                        deleteList.add(fullPath);
                    }
                }
                FileSystemServiceHelper.deleteFiles(getApplicationContext(), mDeleteFileResultReceiver, deleteList, getCurrentCategory() > 0 ? null : currentPath);

                break;
            default:
                break;
        }
    }

    /**
     * Folders cannot be downloaded. Files only: they are queued and edit mode ends. Folders only:
     * a toast is shown. A mix, such as 2 files and 1 folder: a confirmation dialog is shown, and
     * its listener gets just the 2 files.
     */
    private void addToDownloadTask() {
        ArrayList<CloudFile> downloadList = new ArrayList<CloudFile>();
        int fileCount = 0;
        int folderCount = 0;
        for (int i = 0; i < selectedItemPositions.size(); i++) {
            Cursor item = mViewModeSwitcher.getItem(selectedItemPositions.get(i));
            final boolean isDir = PathUtils.isFolderType(item.getInt(FileSystemContract.Query.ISDIR));
            if (isDir) {
                folderCount++;
            } else {
                CloudFile cloudFile = PathUtils.toCloudFile(item);
                downloadList.add(cloudFile);
                fileCount++;
            }
        }
        if (folderCount == 0 && fileCount == 0) {
            return;
        }

        if (folderCount == 0 && fileCount > 0) {
            downloadFileList(downloadList);
            cancel();
        } else if (folderCount > 0 && fileCount == 0) {
            ToastUtils.showLongToast(getApplicationContext(), R.string.download_folder_illegal);
            return;
        } else {
            DialogBuilder builder = new DialogBuilder();
            if (folderCount > 0 && fileCount > 0) {
                builder.showDialogFromResources(this, R.string.download_alert_title, R.string.download_folder_illegal_others_deal,
                        R.string.go_ahead, R.string.cancel);
                builder.setListener(new MyNetdiskDownloadDialogListener(this, downloadList));
            }
        }

    }

    /**
     * 将要下载的文件加入下载任务
     *
     * @param downloadList 要下载的文件
     */
    final void downloadFileList(ArrayList<CloudFile> downloadList) {

        //将要下载的文件加入到TaskManager中去
        TaskManager.getInstance().loadDownloadItems(downloadList, new ActivityLoadFileListener(this));

    }

    /**
     * 获取选中的item的对应的位置
     *
     * @return 如果没有选中信息，则返回null
     * 否则, 返回List<Integer>对象.
     */
    private ArrayList<Integer> getSelectedItemsPosition() {
        SparseBooleanArray checkedItemPositions = mViewModeSwitcher.getCheckedItemPositions();
        ArrayList<Integer> selectedItems = null;
        if (null == checkedItemPositions) {
            NetdiskLog.debug(TAG, "SparseBooleanArray is null");
        } else {
            int headerCount = mViewModeSwitcher.getHeaderViewsCount();
            selectedItems = new ArrayList<Integer>();
            int totalCount = mViewModeSwitcher.getCount() + headerCount;
            for (int i = 0; i < totalCount; i++) {
                if (checkedItemPositions.get(i)) {
                    int pos = i - headerCount;
                    if (pos >= 0) {
                        selectedItems.add(pos);
                    }
                }
            }
        }

        return selectedItems;
    }

    /**
     * True only in edit mode, on a non-empty list, when selectedItems holds as many entries as the
     * adapter has rows.
     */
    private boolean isAllItemSelected() {
        boolean result = false;
        if (!isViewMode) {
            int count = mViewModeSwitcher.getCount();
            if (count == 0) {
                return false;
            }

            if (selectedItems.size() == count) {
                result = true;
            }

        }

        return result;
    }

    /**
     * 删除文件后更新UI
     */
    final void refreshAfterDelete() {
        selectedItemPositions.clear();
        if (mViewModeSwitcher.isEmpty()) {
            NetdiskLog.debug(TAG, "show empty view after delete");
            cancel();
        }
    }

    /**
     * 根据是否enable，设置5个底部按钮的显示
     *
     * @param enabled
     */
    private void setEditButtonsEnable(boolean enabled) {
        buttonRename.setEnabled(enabled);
        buttonDownload.setEnabled(enabled);
        buttonShare.setEnabled(enabled);
        buttonMove.setEnabled(enabled);
        buttonDelete.setEnabled(enabled);
    }

    /**
     * Creates just the last folder level when it is missing, since File.mkdir makes no parent
     * directories. If the path exists as a file, or mkdir fails, a toast is shown and false is
     * returned.
     */
    private boolean ensureDefaultFolderExist(String saveDir) {
        File dir = new File(saveDir);
        boolean isExist = true;
        if ((!dir.exists() || !dir.isDirectory()) && !dir.mkdir()) {
            ToastUtils.showToast(this, R.string.download_folder_not_exist);
            isExist = false;
        }
        return isExist;
    }

    private void showAlbumBackupDialog() {
        Intent intent = new Intent(this, AlbumBackupDialog.class);
        startActivity(intent);
    }

    /**
     * 根据是否在子文件夹中，修改标题栏的显示
     */
    final void changeLeftButtonMode() {
        if (historyPath.size() > 0) {
            mTitleBarHelper.setCenterLabel(getCategoryTitleName());
            mTitleBarHelper.setTitleMode(0);
        } else {
            if (getCurrentCategory() >= 0) {
                mTitleBarHelper.setTitleMode(1);
                mTitleBarHelper.setLeftLabel(getCategoryTitleName());
                mTitleBarHelper.setCenterLabel(getResources().getString(R.string.app_name));
            }
        }

    }

    /**
     * 移动或删除后需显示所在文件夹
     */
    final void showDir() {
        if (historyPath.size() > 0) {
            currentPath = historyPath.firstElement();
            historyPath.clear();
        }
        showDirFile(currentPath);
    }

    /**
     * Same reset as showDir, but it goes through enterDir(String), so the list also scrolls to the
     * top.
     */
    private void enterDir() {

        if (historyPath.size() > 0) {
            currentPath = historyPath.firstElement();
            historyPath.clear();
        }
        enterDir(currentPath);
    }

    /**
     * 检查app版本更新
     */
    private void updateVersion() {
        UpgradeDelegate.initChannels(getApplicationContext());
        boolean checked = NetDiskUtils.hasCheckedUpdateToday();
        if (checked) {
            NetdiskLog.info(TAG, "updateVersion has updated today.");
        } else {
            if (mCheckUpgradeResultReceiver == null) {
                mCheckUpgradeResultReceiver = new OemCheckUpgradeResultReceiver(this);
            }
            FileSystemServiceHelper.checkUpgrade(getApplicationContext(), mCheckUpgradeResultReceiver, true);
        }
    }

    /**
     * 设置当前显示file类型
     *
     * @param currentCategory
     */
    public void setCurrentCategory(int currentCategory) {
        mCategory = currentCategory;
    }

    public int getCurrentCategory() {
        return mCategory;
    }

    /**
     * 请求结束，隐藏加载视图
     */
    final void requestEnd() {
        loadingView.setVisibility(View.GONE);
        NetdiskLog.debug(TAG, "requestEnd");
    }

    /**
     * 返回当前文件类型的title
     *
     * @return
     */
    protected String getCurrentCategoryTile() {
        int category = getCurrentCategory();
        if (titleArray == null) {
            titleArray = getResources().getStringArray(R.array.type_title_items);
        }

        String title = "";
        if (category < titleArray.length) {
            title = titleArray[category];
        }
        return title;

    }

    /**
     * 还原到全部文件分类
     */
    private void changeToInitialState() {
        destroyLoaderAndCursor();
        if (getCurrentCategory() != 0) {
            if (3 == mCategory) {
                mViewModeSwitcher.toggleViewMode();
            }
            setCurrentCategory(0);
            showDir();
            changeLeftButtonMode();
        }

    }

    /**
     * Shows the category tip and hides it after 5 s, but only until hideImageCategoryTip has run
     * once for this instance.
     */
    private void showImageCategoryTip() {
        if (!mHasImageCategoryShownTip) {
            TextView categoryTipLayout = (TextView) findViewById(R.id.tip_layout);
            categoryTipLayout.setText(R.string.category_image_tips);

            categoryTipLayout.setVisibility(View.VISIBLE);
            mMutiHandler.postDelayed(new MyNetdiskHideTipTask(this, categoryTipLayout), 5000L);
        }

    }

    /**
     * Hides the tip and sets the flag, so showImageCategoryTip does nothing afterwards; onDestroy
     * clears the flag.
     */
    private void hideImageCategoryTip() {
        if (!mHasImageCategoryShownTip) {
            mHasImageCategoryShownTip = true;

            View categoryTipLayout = findViewById(R.id.tip_layout);
            categoryTipLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Inflates the layout and binds the list, grid, empty-view and title-bar views, with this
     * activity as their click listener. It creates the ViewModeSwitcher and the cursor map.
     * AppConfig.scaleFactor is read from display metrics only while it is still 0.
     */
    @Override
    protected void initView(Context context) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_menu);

        mTitleBarHelper = new MyNetdiskActivityTitleBarHelper(this);
        mTitleBarHelper.setCenterLabel(getResources().getString(R.string.app_name));
        mTitleBarHelper.setRightLabel(getResources().getString(R.string.upload));

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        emptyView = (ScrollView) findViewById(R.id.empty);
        emptyTextView = (TextView) findViewById(R.id.empty_text);
        emptyImageView = (ImageView) findViewById(R.id.empty_image);
        emptyView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_text);
        mBottomEmptyView = (ImageView) findViewById(R.id.bottom_empty_view);
        mListView = (PullDownWidgetListView) findViewById(R.id.listview);
        mListView.addSearchView(context);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setKeyOfRefreshCompleteTime("pull_to_refresh_time");
        initRefreshAndSearchListener(mListView);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.image_gridview);
        mPullRefreshGridView.setOnItemClickListener(this);
        mPullRefreshGridView.setOnItemLongClickListener(this);
        mPullRefreshGridView.setKeyOfRefreshCompleteTime("pull_to_refresh_time");
        mPullRefreshGridView.setOnRefreshListener(new MyNetdiskRefreshListener(this));

        initRefreshAndSearchListener(mListView);

        mFileSystemProviderHelper = new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
        mViewModeSwitcher = new ViewModeSwitcher(this, mListView, mPullRefreshGridView, mFileSystemProviderHelper);

        mSort = NetDiskUtils.getSortRule();
        mCursors = new SparseArray<Cursor>();
        setupBottomBar();
        if (AppConfig.scaleFactor == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            AppConfig.scaleFactor = dm.density;
            NetdiskLog.debug(TAG, "PIXEL_DENSITY = " + AppConfig.scaleFactor);
        }
    }

    /**
     * 设置底部进入编辑模式下的操作按钮
     */
    private void setupBottomBar() {
        bottomBarView = (LinearLayout) findViewById(R.id.root_bottom_bar);
        bottomBarView.setVisibility(View.GONE);
        mBottomEmptyView.setVisibility(View.INVISIBLE);
        buttonRename = (Button) findViewById(R.id.btn_to_rename);
        buttonRename.setOnClickListener(new MyNetdiskRenameClickListener(this));
        buttonDownload = (Button) findViewById(R.id.btn_to_download);
        buttonDownload.setOnClickListener(new MyNetdiskViewModeClickListener(this));
        buttonShare = (Button) findViewById(R.id.btn_to_share);
        buttonShare.setOnClickListener(new MyNetdiskShareClickListener(this));
        buttonDelete = (Button) findViewById(R.id.btn_to_delete);
        buttonDelete.setOnClickListener(new MyNetdiskDeleteClickListener(this));
        buttonMove = (Button) findViewById(R.id.btn_to_move);
        buttonMove.setOnClickListener(new MyNetdiskMoveClickListener(this));
    }

    /**
     * Loads the category titles and the empty position list.
     */
    @Override
    protected void initParam(Context context) {
        titleArray = getResources().getStringArray(R.array.type_title_items);
        selectedItemPositions = new ArrayList<Integer>();
        mHasImageCategoryShownTip = false;
    }

    @Override
    protected Handler initHandler() {
        return mMutiHandler;
    }

    /**
     * Registers for screen on and off broadcasts; the receiver is unregistered in onDestroy.
     */
    @Override
    protected void initListener(Context context) {
        mTitleBarHelper.setTitleBarClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        //注册屏幕开关广播
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenChangeReceiver = new ScreenChangeReceiver();
        registerReceiver(mScreenChangeReceiver, intentFilter);
    }

    /**
     * Builds the query from the Uri stored by showDirFile and the current mSort. The 500 ms
     * throttle keeps repeated content changes from reloading faster than that.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = args.getParcelable(EXTRA_URI);
        NetdiskLog.debug(TAG, "onCreateLoader uri:" + uri + ", mSort :" + mSort);
        CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), uri, FileSystemContract.Query.PROJECTION, null, null, mSort);
        cursorLoader.setUpdateThrottle(500L);
        return cursorLoader;
    }

    /**
     * Every loader's cursor is stored, but the adapter changes only for the loader of the current
     * category or path. Results from other folders' loaders just update mCursors. While the
     * progress dialog is showing, the move-finished flag is set and any thread waiting on this
     * activity's monitor is woken.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int loaderId = loader.getId();
        int count = 0;
        mCursors.put(loaderId, cursor);
        if (getCurrentCategory() > 0) {
            if (loaderId == getCurrentCategory()) {
                refreshAdapter(loader, cursor);
            }
        } else {
            if (loaderId == currentPath.toLowerCase().hashCode()) {
                refreshAdapter(loader, cursor);
            } else {
                NetdiskLog.debug(TAG, "datachange enterdir");
            }
        }
        if (cursor != null) {
            count = cursor.getCount();
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mIsMoveFinishLoad = true;
            synchronized (this) {
                notifyAll();
            }
        }

        int cursorSize = mCursors.indexOfKey(loaderId);
        if (3 == mCategory && count > 0) {
            showImageCategoryTip();
        }

        NetdiskLog.debug(TAG, "id:" + loaderId + " onLoadFinished count: " + count + ", mCursors.indexOfKey(id): " + cursorSize);
    }

    /**
     * Rows are shown at once. An empty cursor only marks the local load as finished. The
     * empty-folder view waits until the diff has also finished, so a folder is not shown as empty
     * while server data may still arrive.
     */
    private void refreshAdapter(Loader<Cursor> loader, Cursor cursor) {
        mViewModeSwitcher.swapCursor(cursor);
        int count = 0;
        count = cursor == null ? 0 : cursor.getCount();
        if (count == 0) {
            mIsLocalLoadFinish = true;
            NetdiskLog.debug(TAG, "refreshAdapter mIsDiffFinish:" + mIsDiffFinish);
            if (mIsDiffFinish) {
                refreshAdapteStatus(true);
            }
        } else {
            refreshAdapteStatus(false);
        }
    }

    /**
     * Closes the cursor kept for this loader, removes it from the map, and clears the adapter's
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();
        Cursor cursor = mCursors.get(loaderId);
        if (cursor != null) {
            cursor.close();
            mCursors.remove(loaderId);
        }

        mViewModeSwitcher.changeCursor(null);
        NetdiskLog.debug(TAG, "onLoaderReset loader:" + loaderId);
        NetdiskLog.debug(TAG, "onLoaderReset mCursors:" + mCursors.size());
    }

    /**
     * 销毁当前分类或文件夹对应的loader
     */
    private void destroyLoaderAndCursor() {
        int loaderId = mCategory > 0 ? mCategory : currentPath.toLowerCase().hashCode();
        getSupportLoaderManager().destroyLoader(loaderId);
        NetdiskLog.debug(TAG, "destroyLoaderAndCursor:" + loaderId);
    }

    /**
     * Codes 1, 2, 4 and 15 pick the string resources named for them; any other code gives the
     * generic account text.
     */
    private String initAccountPrompt(int ostype) {
        String accountPrompt;
        switch (ostype) {
            case 1:
                accountPrompt = getString(R.string.set_ostype_renren);
                break;
            case 2:
                accountPrompt = getString(R.string.set_ostype_sina);
                break;
            case 4:
                accountPrompt = getString(R.string.set_ostype_tencent);
                break;
            case 15:
                accountPrompt = getString(R.string.set_ostype_qq);
                break;
            default:
                accountPrompt = getResources().getString(R.string.baidu_account);
                break;
        }
        return accountPrompt;
    }

    /**
     * An empty OS type leaves the account text empty. The dialog cannot be cancelled, so it must
     * be dismissed with its button.
     */
    private void showFristLogin() {
        DialogBuilder dialogBuilder = new DialogBuilder();
        String saveAccount = "";
        String ostype = AccountUtils.getInstance().getOsType();
        if (!TextUtils.isEmpty(ostype)) {
            saveAccount = initAccountPrompt(Integer.parseInt(ostype));
        }
        String content = String.format(getString(R.string.main_dl_account_explain_info), saveAccount, AccountUtils.getInstance().getUserName());
        dialogBuilder.showSimpleDialog(this, getString(R.string.title_account_explain), content, getString(R.string.button_iknow)).setCancelable(false);
        dialogBuilder.setListener(new MyNetdiskFirstLoginDialogListener(this));
    }

    /**
     * The position comes from the view's tag as a data position, with no header adjustment.
     */
    public void showAction(View view) {
        int position = (Integer) view.getTag();
        showEditModeView(position);
    }

    /**
     * Enters edit mode with one item checked. Pull-to-refresh is turned off and the parent's tabs
     * are hidden until cancel(). The view is checked at header count plus position, while
     * selectedItems keeps the data position. On a one-row list the right label already reads
     * "deselect all".
     */
    private void showEditModeView(int position) {
        mListView.setIsRefreshable(false);
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        MainActivity parent = (MainActivity) this.getParent();
        if (parent != null) {
            parent.hideTabs();
        }

        changeListToEditMode();

        int headerViewsCount = mViewModeSwitcher.getHeaderViewsCount();
        mViewModeSwitcher.setItemChecked(headerViewsCount + position);
        if (mViewModeSwitcher.getCount() == 1) {
            mTitleBarHelper.setRightLabel(getResources().getString(R.string.deselect_all));
        } else {
            mTitleBarHelper.setRightLabel(getResources().getString(R.string.select_all));
        }
        setEditModeTitle();

        Integer i = position;
        if (!selectedItems.contains(i)) {
            selectedItems.add(i);
        }

        if (!selectedItems.isEmpty()) {
            setEditButtonsEnable(true);
        }

        String title = getResources().getString(R.string.selected_file_to_edit, selectedItems.size());
        mTitleBarHelper.setCenterLabel(title);
    }

    /**
     * For backup info of type 102, stop followed by start restarts timerHelper's 15-second delay;
     * other types are ignored.
     */
    @Override
    public void onBackupCallback(BackupInfo info) {
        switch (info.getType()) {
            case 102:
                NetdiskLog.verbose(TAG, "backuptask finish refresh activity");
                if (timerHelper != null) {
                    timerHelper.stop();
                    timerHelper.start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 受限制的备份的回调
     *
     * @param bean
     */
    @Override
    public void taskComplete(AlbumQueryBean bean) {
        NetdiskLog.debug(TAG, "query album back");
        if (bean.getCount() > 0) {
            //若弹出引导页，则不显示相册备份提示对话框
            if(!QuickSettingsActivity.isRunning && BaseActivity.getTopActivity() == MyNetdiskActivity.this && !isDestroying()) {
                showAlbumBackupDialog();
            }
        }
    }

    /**
     * 从3.2.0或3.2.1升级时需要重置增量更新配置
     *
     * @return
     */
    public static boolean isNeedReset(Context context) {

        if (!ConfigStore.contains("apk_version")) {
            return false;
        }

        if (ConfigStore.hasFlag("is_first_install")) {
            return false;
        }

        if (ConfigStore.getString("apk_version").equals(NetDiskUtils.getAppVersionName(context))) {
            return false;
        }

        if (ConfigStore.getString("apk_version").equals(EXCEPTION_VERION_3_2_0)
                || ConfigStore.getString("apk_version").equals(EXCEPTION_VERION_3_2_1)) {
            return true;
        }
        return false;
    }

    /*
    * 移动选中的文件，系统文件夹不能移动
    */
    final void onButtonMove() {
        if (!isViewMode) {
            selectedItemPositions = getSelectedItemsPosition();
        }

        if (null == selectedItemPositions || selectedItemPositions.isEmpty()) {
            cancel();
            changeLeftButtonMode();
        } else {
            if (selectedItemPositions.size() > 100) {
                ToastUtils.showToast(this, R.string.move_overflow);
            } else {
                HashSet<Integer> systemFolderSet = new HashSet<Integer>();
                String path;
                for (Integer i : selectedItemPositions) {
                    Cursor item = mViewModeSwitcher.getItem(i);
                    if (item != null) {
                        path = getCurrentPath(item);
                        boolean isFolder = PathUtils.isFolderType(item.getInt(FileSystemContract.Query.ISDIR));
                        if ("/apps".equals(path) || ("/".equals(currentPath)
                                && isFolder && path.startsWith("/来自："))) {
                            systemFolderSet.add(i);
                        }
                    }
                }

                if (systemFolderSet.isEmpty()) {
                    SelectFolderActivity.startActivityForResult(this, "/", 102, 1);
                } else {
                    DialogBuilder builder =  new DialogBuilder();
                    Dialog dialog;
                    if (systemFolderSet.size() == selectedItemPositions.size()) {
                        dialog = builder.showSimpleDialog(this, getString(R.string.move_failed_dialog_title),
                                getString(R.string.move_cannot_move_system_directory_simple),
                                getString(R.string.button_iknow));
                        builder.setListener(new MyNetdiskCancelDialogListener(this));

                    } else {
                        dialog = builder.showDialog(this, getString(R.string.move_failed_dialog_title),
                                getString(R.string.move_cannot_move_system_directory), getString(R.string.quick_action_move), getString(R.string.cancel));
                        builder.setListener(new MyNetdiskDeleteSelectedListener(this, systemFolderSet));
                    }
                    dialog.show();
                }

            }
        }
    }

    /**
     * Shows the progress dialog and attaches a key listener for the back key.
     */
    private void showLoadingDialog(int resId) {
        mProgressDialog = LoadingDialog.show(this, MyNetdiskActivity.this.getString(resId));
        mProgressDialog.setOnKeyListener(new MyNetdiskBackKeyListener(this));
    }

    final void dismissLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Brings the title, the right label and the button states back in line with selectedItems.
     */
    final void updateEditView() {
        setEditModeTitle();
        if (!isAllItemSelected()) {
            mTitleBarHelper.setRightLabel(getResources().getString(R.string.select_all));
        } else {
            mTitleBarHelper.setRightLabel(getResources().getString(R.string.deselect_all));
        }

        if (!selectedItems.isEmpty()) {
            setEditButtonsEnable(true);
        } else {
            setEditButtonsEnable(false);
        }
    }


    @Override
    public void onLeftButtonClicked() {
        showFileCategoryWindow();
    }

    /**
     * The popup is created once; its listeners and the selected category are set again before
     * every show.
     */
    private void showFileCategoryWindow() {
        mTitleBarHelper.setSpinnerExpanded(true);
        if (spinnerPopupWindow == null) {
            spinnerPopupWindow = new MyPopupMenu(this, R.layout.tips, 1);
        }
        spinnerPopupWindow.setItemClickListener(this);
        spinnerPopupWindow.setDismissListener(new MyNetdiskPopupDismissListener(this));
        spinnerPopupWindow.setSelectedValue(getCurrentCategory());

        spinnerPopupWindow.showAsDropDown(mTitleBarHelper.getSpinnerView()
                , getResources().getDimensionPixelSize(R.dimen.file_category_popupwindow_padding)
                , getResources().getDimensionPixelSize(R.dimen.file_category_popupwindow_vertical_padding));

    }

    /**
     * In view mode the right button opens the upload chooser; in edit mode it toggles select all.
     */
    @Override
    public void onRightButtonClicked() {
        if (isViewMode) {
            upload();
        } else {
            selectAll();
        }
    }

    /*
     * @see com.baidu.netdisk.ui.widget.titlebar.ITitleBarClickListener#onBackButtonClicked()
     */
    @Override
    public void onBackButtonClicked() {
        long now = System.currentTimeMillis();

        if ((now - onClickBackTime) < 500) {
            return;
        }

        onClickBackTime = now;

        back();

    }

    /**
     * The back key-down always goes to back() and is reported as handled, so the default finish
     * never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Attaches the pull-down refresh listener to the given list view.
     */
    private void initRefreshAndSearchListener(PullDownWidgetListView view) {
        view.setOnRefreshListener(new MyNetdiskPullDownListener(this));
    }



    /**
     * needEnter is computed before the category changes. Choosing the current category returns at
     * once. Entering category 3 toggles the view mode, and leaving it hides the tip and toggles
     * back. Positions outside 0..6 leave the category as it was. The list is then reset to the
     * first history folder, and needRefreshAfterCancelOptions is set so onResume reloads it.
     */
    @Override
    public void onPopupwindowItemClicked(View anchor, long id, int position) {
        boolean needEnter = position != getCurrentCategory();
        try {
            if (position >= 0 && position <= 6) {
                NetdiskStatisticsLog.logCategoryClick(position);
                if (position == mCategory) {
                    return;
                }
                if (3 == position) {
                    mViewModeSwitcher.toggleViewMode();
                } else if (3 == mCategory){
                    hideImageCategoryTip();
                    mViewModeSwitcher.toggleViewMode();
                }
                setCurrentCategory(position);
            }
        } catch (Exception e) {
            NetdiskLog.warnWithThrowable(TAG, "", e);
            NetdiskLog.debug(TAG, "xml tag must be 0-6");
        }
        if(needEnter){
            needRefreshAfterCancelOptions=true;
        }
        enterDir();
        changeLeftButtonMode();
    }

}
