/*
 * Lets the user either pick local files to upload or pick one folder as the default download
 * location, depending on the intent action. onCreate binds views, reads the mode and filter from
 * the intent, then calls browseTo, which refreshes the path bar and title before asking
 * FileBrowser to list the path. A listing passed to onBrowseFinish gets a new adapter for the
 * mode, and the button states are recomputed. The ListView's checked positions are the only
 * selection state; the confirm button turns them into a result intent. The upload destination is
 * chosen through SelectFolderActivity and read back in onActivityResult.
 */
package com.baidu.netdisk.pickfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.pickfile.FileBrowser.FilterType;
import com.baidu.netdisk.pickfile.FileItem.FileType;
import com.baidu.netdisk.pickfile.filefilter.FolderItemClickListener;
import com.baidu.netdisk.pickfile.filefilter.FolderPathLayout;
import com.baidu.netdisk.ui.widget.ListViewEx;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.DeviceUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.storage.DeviceStorageManager;
import com.baidu.netdisk_ss.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePickActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
        FolderItemClickListener, OnFilePickActivityTitleListener
{
    private static final String TAG = "FilePickActivity";

    public static final String ACTION_PICK_FILES = "com.baidu.netdisk.PICK_FILES";
    public static final String FROM_UPLOAD_PATH = "com.baidu.netdisk.FROM_UPLOAD_PATH";
    /**
     * Extra holding an ordinal of FileBrowser.FilterType; it must be a valid index into
     * FilterType.values().
     */
    public static final String FITER_TYPE = "com.baidu.netdisk.FITER_TYPE";
    public static final String ACTION_PICK_DIRECTORY = "com.baidu.netdisk.PICK_DIRECTORY";
    public static final String TO_UPLOAD_PATH = "com.baidu.netdisk.TO_UPLOAD_PATH";
    /**
     * Upload destination taken from the intent in file mode; getStringExtra can leave it null,
     * which setUploadPath ignores.
     */
    private String fromUpLoadPath = "";
    public final int UNUPLOADED_FILE = 0;
    public final int UPLOADED_FILE = 1;
    public final int ALL_FILE = 2;

    private TextView uploadToText;

    /**
     * Internal mode values stored in mPickType, not request codes; a mode of 0 (unknown action)
     * matches neither branch anywhere.
     */
    private final int PICK_FILES = 300;
    private final int PICK_DIRECTORY = 400;
    /**
     * Request code for SelectFolderActivity, matched in onActivityResult.
     */
    private final int CREATE_FOLDER = 5;
    private CommonTitleBarHelper mTitleManager;

    private StorageStatusMonitor mStorageStatusMonitor;

    private TextView mCurrentPath;
    private FolderPathLayout folderPathLinearLayout;
    private View mBottomBtnBox;
    private Button mSelectOkBtn, mUploadPathBtn;

    private TextView mEmptyView;
    private View loadingView;

    /**
     * Gates the folder-opening branch of onItemClick and OnTitleGroupClicked for the image filter;
     * starts true.
     */
    private boolean isImageFolderDetail = true;

    private Animation mSlideFromLeftToRight;
    private Animation mSlideFromRightToLeft;

    FileBrowser.FilterType curType;
    String mCurrentDirectory;

    DeviceStorageManager mDeviceStorageManager;

    FileBrowser mFileBrowser;
    private FilePickHandler mFileBrowserHandler;

    private ListViewEx mListView;
    private AbstractFileListAdapter mListAdapter;

    int mPickType;

    /**
     * Currently chosen upload destination; starts as fromUpLoadPath and is replaced by the
     * SELECT_PATH result from SelectFolderActivity.
     */
    private String mCurrentSelPath = "";

    private boolean isAllChecked = false;

    /**
     * Chooses the slide direction in startAnimantion; browseBack sets it true and it stays true
     * until onItemClick opens a folder.
     */
    private boolean mIsBrowseBack = false;

    /**
     * Either button may still be null before bindView has run, hence the null checks.
     */
    final void setSelectOKSelectPathBtnsEnable(final boolean enable)
    {
        if (null != mSelectOkBtn)
        {
            mSelectOkBtn.setEnabled(enable);
        }
        if (null != mUploadPathBtn)
        {
            mUploadPathBtn.setEnabled(enable);
        }
    }

    /**
     * Back navigation slides the list left to right, forward navigation right to left.
     */
    final void startAnimantion()
    {
        if (mIsBrowseBack)
        {
            mListView.startAnimation(mSlideFromLeftToRight);
        }
        else
        {
            mListView.startAnimation(mSlideFromRightToLeft);
        }
    }

    public FilePickActivity()
    {
        super();

        // Built here, before onCreate, so the listener already exists when onCreate wraps it in a
        // StorageStatusMonitor; the field has no initializer, so this value is kept.
        mStateChangeCallback = new FilePickStorageListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pickfile_activity);
        mDeviceStorageManager = DeviceStorageManager.getInstance();
        mStorageStatusMonitor = new StorageStatusMonitor(mStateChangeCallback);

        // mFileBrowserHandler is only assigned in initHandler, so that hook must have run by this
        // point or the browser is given null.
        mFileBrowser = new FileBrowser(mFileBrowserHandler, mDeviceStorageManager);

        // bindView must run before initByIntent, because initByIntent calls browseTo and uses
        // mTitleManager, the buttons and the list, all created here.
        bindView();
        initByIntent();
        NetdiskLog.debug(TAG, "fromUpLoadPath = " + fromUpLoadPath);
        // Labels the upload button with the last segment of the starting path and makes it the
        // current selection.
        setUploadPath(fromUpLoadPath);
        mCurrentSelPath = fromUpLoadPath;
        NetdiskLog.debug(TAG, "onCreate finish");
    }

    private void initByIntent()
    {
        final Intent intent = getIntent();
        if (null != intent)
        {
            final String strActionPick = intent.getAction();
            if (null != strActionPick)
            {
                // Directory mode ignores FROM_UPLOAD_PATH, so fromUpLoadPath keeps its initial
                // value there.
                if (strActionPick.equals(ACTION_PICK_DIRECTORY))
                {
                    mPickType = PICK_DIRECTORY;
                }
                else if ((strActionPick.equals(ACTION_PICK_FILES)))
                {
                    mPickType = PICK_FILES;
                    fromUpLoadPath = intent.getStringExtra(FROM_UPLOAD_PATH);
                }
            }
        }

        // With no FITER_TYPE extra the filter defaults to all files; the int is used directly as
        // an index into the enum's values.
        curType = FileBrowser.FilterType.values()[intent.getIntExtra(FITER_TYPE,
                FileBrowser.FilterType.EAllFiles.ordinal())];

        if (mPickType == PICK_FILES)
        {
            // File mode always starts browsing at the root "/" with the requested filter.
            browseTo("/", curType);
            mTitleManager.setAlbumText(R.string.choose_file);
            setTitle(R.string.choose_file);
        }
        else if (mPickType == PICK_DIRECTORY)
        {

            final Bundle extras = intent.getExtras();
            if (null != intent && null != extras)
            {
                mCurrentDirectory = extras.getString("current_directory");
                // Opens the parent of the current download directory, for example
                // "/mnt/sdcard/Download" browses "/mnt/sdcard"; a value without "/" or a missing
                // value browses "".
                final String strDirectory = (mCurrentDirectory != null && mCurrentDirectory.contains("/")) ? mCurrentDirectory
                        .substring(0, mCurrentDirectory.lastIndexOf("/"))
                        : "";

                // Directory mode always lists directories, whatever filter was passed.
                browseTo(strDirectory, FileBrowser.FilterType.EDirectory);

                // Only the confirm button is used for a directory choice, so the upload
                // destination controls are hidden.
                mUploadPathBtn.setVisibility(View.GONE);
                uploadToText.setVisibility(View.GONE);
                mSelectOkBtn.setText(R.string.bind_alert_ok);
            }

            mTitleManager.setAlbumText(R.string.selecte_default_download_position);
            mTitleManager.change2UnspinnerMode();
            mBottomBtnBox.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.folder_not_exist);
            setTitle(R.string.selecte_default_download_position);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Only directory mode shows the current-path label, whose text and bottom margin depend on
        // orientation, so it is rebuilt for the new configuration.
        if (mPickType == PICK_DIRECTORY)
        {
            switchCurrentPathView(getCurrentShowAdapter().getData());
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected int getLayoutId()
    {
        // The layout is set directly in onCreate, so this hook and the empty init hooks below
        // carry no setup.
        return 0;
    }

    @Override
    protected void initView(Context context)
    {

    }

    @Override
    protected void initParam(Context context)
    {

    }

    @Override
    protected Handler initHandler()
    {
        // Kept in a field so onCreate can give the same handler to FileBrowser.
        mFileBrowserHandler = new FilePickHandler(this);
        return mFileBrowserHandler;
    }

    @Override
    protected void initListener(Context context)
    {

    }

    private void bindView()
    {
        if (mTitleManager == null)
            mTitleManager = new CommonTitleBarHelper(this);

        mTitleManager.setOnFilePickActivityTitleListener(this);
        // Passing true puts the select-all button into its select-all state; false, as set in
        // setSelectAndRighButtonEnabled, means everything is already checked.
        mTitleManager.setSelectAllBtnText(true);
        /**
         * 下面是初始化底部信息栏
         */
        folderPathLinearLayout = (FolderPathLayout) findViewById(R.id.pick_folder_path);
        folderPathLinearLayout.setFirstItemText(R.string.my_phone);
        folderPathLinearLayout.setFolderItemClickListener(this);

        mSlideFromLeftToRight = AnimationUtils.loadAnimation(this, R.anim.slide_from_left_to_right);
        mSlideFromRightToLeft = AnimationUtils.loadAnimation(this, R.anim.slide_from_right_to_left);

        mBottomBtnBox = findViewById(R.id.layout_select);
        mSelectOkBtn = (Button) findViewById(R.id.button_select_ok);
        mUploadPathBtn = (Button) findViewById(R.id.upload_path);
        uploadToText = (TextView) findViewById(R.id.upload_to_count);

        mSelectOkBtn.setOnClickListener(this);
        mUploadPathBtn.setOnClickListener(this);

        mCurrentPath = (TextView) findViewById(R.id.currentPath);
        /** 底部信息栏初始化结束 */

        initListView();
    }

    /**
     * The loading view is shown only while the current list is empty; a non-empty list stays on
     * screen until the new listing replaces it.
     */
    final void browseTo(final String strPath, final FilterType filterType)
    {
        if ((null != getCurrentShowAdapter()) && (0 == getCurrentShowAdapter().getCount()))
            startLoadingView();
        // The path bar and title are updated before the browse request, so they show the target
        // path even while loading.
        refreshLayoutStatus(filterType, strPath);
        mFileBrowser.browse(strPath, filterType);
    }

    private void startLoadingView()
    {
        loadingView.setVisibility(View.VISIBLE);

        // listview处于空时隐藏tips
        mEmptyView.setVisibility(View.GONE);
    }

    protected void onBrowseError()
    {
        finish();
    }

    @Override
    public void onDestroy()
    {
        NetdiskLog.debug(TAG, "onDestroy");

        mStorageStatusMonitor.unregister();

        super.onDestroy();
    }

    /**
     * 返回打开上级目录
     */
    boolean browseBack()
    {
        // Set before browsing so the next list animation slides back the other way.
        mIsBrowseBack = true;
        // Returns false when there is no parent to return to; the path bar is then left unchanged.
        final boolean bRet = mFileBrowser.browseBack();
        if (bRet)
        {
            final String strCurDirectory = mFileBrowser.getCurrentDirectory();
            folderPathLinearLayout.refreshViews(strCurDirectory);
            NetdiskLog.debug(TAG, "curDirectory = " + strCurDirectory);
            // Hides the list and empty tip until the parent listing arrives.
            displayBusy();
        }

        return bRet;
    }

    /**
     * 返回上级回调
     */
    @Override
    public void onBackPressed()
    {
        // Choices are cleared first because checked positions would otherwise apply to the rows of
        // the next listing.
        clearChoices();
        // At the top level browseBack fails and the default back handling closes the activity.
        if (!browseBack())
        {
            super.onBackPressed();
        }
    }

    /**
     * 清空 已选择的item
     */
    private void clearChoices()
    {
        getCurrentShowListView().clearChoices();
    }

    /**
     * 确认选择回调
     */
    private void onButtonSelectOkClicked()
    {
        // The destination may be shown with the netdisk category name in front, so that prefix is
        // cut off; for example "<name>/docs" becomes "/docs", while a path without the prefix, or
        // null, passes through unchanged.
        String netdiskPathName = getString(R.string.category_netdisk);
        final String strUploadPath = (null != mCurrentSelPath && mCurrentSelPath.startsWith(netdiskPathName)) ? mCurrentSelPath
                .substring(netdiskPathName.length()) : mCurrentSelPath;

        // Null when the list has no checked positions or no data; the intent is then returned
        // empty.
        final ArrayList<FileItem> items = getSelectedItems();

        Intent intent = new Intent();
        int emptyCount = 0;
        // RESULT_OK is returned even with no selection, and in directory mode with other than
        // exactly one checked item, just without data.
        if (items != null && items.size() != 0)
        {
            if ((mPickType == PICK_DIRECTORY) && (items.size() == 1))
            {

                // Directory mode uses single choice, so the one checked folder becomes the
                // result's data URI.
                intent.setData(PickFileUtils.toUri(items.get(0).getPath()));

            }
            else if (mPickType == PICK_FILES)
            {
                final ArrayList<Uri> fileUris = new ArrayList<Uri>();
                for (final FileItem item : items)
                {
                    // Folders can be checked in file mode, but only files are sent; they are
                    // skipped without counting as failures.
                    if (item.getType() == FileType.EDirectory)
                    {
                        NetdiskLog.debug(TAG, "SIZE  is directory continue");
                        continue;
                    }

                    final Uri uri = PickFileUtils.toUri(item.getPath());
                    if (uri == null)
                    {
                        // A file whose URI cannot be built is left out and counted so the user
                        // gets one toast, while the rest still go through.
                        emptyCount++;
                        continue;
                    }
                    fileUris.add(uri);
                }

                NetdiskLog.debug(TAG, "SIZE items.size() = " + items.size());
                NetdiskLog.debug(TAG, "SIZE uris = " + fileUris.size());
                if (emptyCount > 0)
                {
                    ToastUtils.showToast(this, R.string.upload_file_all_empty);
                }
                // The URI list is always attached in file mode, even if every item was skipped and
                // it is empty.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                intent.putExtra(TO_UPLOAD_PATH, strUploadPath);

                // add statistics log
                NetdiskLog.info(TAG, "update upload times count");
                NetdiskStatisticsLog.addCount("fileupload_times");
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 上传路径回调
     */
    private void onButtonUploadPathClicked()
    {

        final ArrayList<FileItem> items = getSelectedItems();
        // Passes 101 when at least one item is checked and 100 otherwise, along with the current
        // destination and CREATE_FOLDER as the request code.
        int uploadActivityId = (null != items) && (0 != items.size()) ? 101
                : 100;

        SelectFolderActivity.startActivityForResult(this, mCurrentSelPath, uploadActivityId, CREATE_FOLDER);
    }

    /**
     * 设置上传路径文件夹按钮的名字
     * 
     * @param path
     */
    private void setUploadPath(final String path)
    {
        // Turns a path into a button label: "/" gives the netdisk category name, "/apps" the app
        // data name, and anything else its last segment, so "/docs/work/" loses the trailing slash
        // and shows "work". Null leaves the label as it is.
        if (null != path)
        {
            String strUploadPath = path;
            if (strUploadPath.equalsIgnoreCase("/"))
            {
                strUploadPath = getString(R.string.category_netdisk);
            }
            else if (strUploadPath.equals("/apps"))
            {
                strUploadPath = getString(R.string.my_app_data);
            }
            else
            {
                if (strUploadPath.endsWith("/"))
                {
                    strUploadPath = strUploadPath.substring(0, strUploadPath.length() - 1);
                }

                // 取最后一个 "/" 之后的字符，即文件夹名称
                final int nIndex = strUploadPath.lastIndexOf("/");
                if (nIndex != -1)
                    strUploadPath = strUploadPath.substring(nIndex + 1);
            }
            mUploadPathBtn.setText(strUploadPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only the folder picker's result is handled and resultCode is not checked; a missing
        // SELECT_PATH extra changes nothing.
        if (requestCode == CREATE_FOLDER && data != null)
        {
            final String strPath = data.getStringExtra("SELECT_PATH");
            if (strPath != null)
            {
                mCurrentSelPath = strPath;
                setUploadPath(mCurrentSelPath);

                final ArrayList<FileItem> items = getSelectedItems();
                // When items were already checked, choosing a folder also confirms the selection
                // and closes the activity.
                if (null != items && 0 != items.size())
                    onButtonSelectOkClicked();
            }
        }
    }

    /**
     * 列表文件夹图标点击回调
     * 
     * @param view
     */
    public void onPickDirectoryRelativeLayoutClicked(final View view)
    // 目录浏览 回调
    {
        // A view without a parent is not in a list row, so its position cannot be resolved.
        if ((null == view) || (null == view.getParent()))
            return;

        int nPosition = 0;
        try
        {
            // getPositionForView can fail on a detached view; the click is then logged and
            // dropped.
            nPosition = getCurrentShowListView().getPositionForView(view);
        }
        catch (final Exception e)
        {
            NetdiskLog.error(TAG, "", e);
            return;
        }
        final FileItem fileItem = (FileItem) getCurrentShowAdapter().getItem(nPosition);
        if (null != fileItem)
        {
            // Opens the row's folder with the current filter, without setting the slide direction.
            browseTo(fileItem.getPath(), curType);
        }
    }

    /**
     * Counts only checked rows that fit the filter: folders in the directory filter, non-folders
     * in any other. With three rows checked, one of them a folder, and the all-files filter, the
     * result is 2.
     */
    private int getSelectedNumber()
    {
        int nSelNumber = 0;
        final SparseBooleanArray checkedItems = getCurrentShowListView().getCheckedItemPositions();
        if (null != checkedItems)
        {
            final AbstractFileListAdapter adapter = getCurrentShowAdapter();
            if (null != adapter)
            {
                final List<FileItem> items = adapter.getData();
                if (null != items)
                {
                    // Checked positions are keyed by row index, so they line up with the adapter's
                    // data only while that adapter is showing.
                    for (int i = 0; i < items.size(); ++i)
                    {
                        final FileItem item = items.get(i);
                        if (checkedItems.get(i))
                        {
                            if (item.getType() != FileType.EDirectory
                                    && curType != FileBrowser.FilterType.EDirectory)
                            {
                                ++nSelNumber;
                            }
                            else if (item.getType() == FileType.EDirectory
                                    && curType == FileBrowser.FilterType.EDirectory)
                            {
                                ++nSelNumber;
                            }
                        }
                    }
                }
            }
        }
        return nSelNumber;
    }

    /**
     * Unlike getSelectedNumber this keeps folders as well, so callers decide what to drop; the
     * list is empty, not null, when data exists but nothing is checked.
     */
    private ArrayList<FileItem> getSelectedItems()
    {
        ArrayList<FileItem> items = null;
        final SparseBooleanArray checkedItems = getCurrentShowListView().getCheckedItemPositions();
        if (null != checkedItems)
        {
            final List<FileItem> dataItems = getCurrentShowAdapter().getData();

            if (null != dataItems)
            {
                items = new ArrayList<FileItem>();

                for (int i = 0; i < dataItems.size(); ++i)
                {
                    if (checkedItems.get(i))
                        items.add(dataItems.get(i));
                }
            }
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final FileItem item = (FileItem) getCurrentShowAdapter().getItem(position);
        // In the image filter's folder list a click opens that folder's images and switches to the
        // detail view instead of checking the row.
        if ((curType == FilterType.EImage) && (!isImageFolderDetail))
        {
            resetToNonUploadView();
            mIsBrowseBack = false;
            isImageFolderDetail = true;
            browseTo(item.getPath(), FilterType.EImage);
        }
        else
        {
            if (mPickType != PICK_DIRECTORY)
            {
                // In file mode a folder click navigates forward, and any other click just toggles
                // a check, so only the counts and buttons are refreshed.
                if (item != null && item.getType() == FileType.EDirectory)
                {
                    mIsBrowseBack = false;
                    browseTo(item.getPath(), curType);
                }
                else
                {
                    setSelectAndRighButtonEnabled();
                }
            }
            else
            {
                // In directory mode only a folder row's check can enable the confirm button; other
                // row types refresh nothing.
                if (item != null && (item.getType() == FileType.EDirectory))
                {
                    setSelectAndRighButtonEnabled();
                }
            }
        }
    }

    /**
     * 文件浏览完成，更新列表适配器
     * 
     * @param files
     */
    final void onBrowseFinish(final List<FileItem> files)
    {
        NetdiskLog.debug(TAG, "onBrowseFinish");
        switch (mPickType)
        {
            case PICK_FILES:
                // A new adapter is built per listing: multiple choice for files, single choice for
                // the directory picker.
                mListAdapter = new PickFilesAdapter(files, mListView);
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                break;
            case PICK_DIRECTORY:
                mListAdapter = new PickDirectoryAdapter(this, files, mListView);
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Directory mode decides here whether to show the current download path label or
                // the bottom buttons for this listing.
                switchCurrentPathView(files);
                break;
            default:
                break;
        }
        displayView();
        // The adapter is set before the button states are computed, so counts read the new data.
        mListView.setAdapter(mListAdapter);
        setSelectAndRighButtonEnabled();
        // Also hides the loading view shown by browseTo.
        setEmptyViewVisible(mListAdapter, mEmptyView);
        getCurrentShowListView().setVisibility(View.VISIBLE);
    }

    /**
     * 根据文件列表切换当前路径视图
     * 
     * @param files 文件列表
     */
    private void switchCurrentPathView(final List<FileItem> files)
    {
        if (CollectionUtils.isEmpty(files))
        {
            mCurrentPath.setVisibility(View.GONE);
            return;
        }

        FileItem firstFile = files.get(0);
        // A first row with the SD card icon is taken as the list of storage roots; only then is
        // the current download path shown in place of the bottom buttons.
        if (firstFile.getIconResId() == R.drawable.icon_list_sdcard)
        {
            String displayPath = mCurrentDirectory;
            String sdcardPath = mDeviceStorageManager.getSdcardPath(), externalPath = mDeviceStorageManager.getExternalSdcardPath();
            // The storage root at the start of the path is replaced by its display form; the
            // internal card is checked before the external one, and a path under neither is shown
            // as it is.
            if (null != sdcardPath && null != mCurrentDirectory && mCurrentDirectory.startsWith(sdcardPath))
            {
                displayPath = displayPath.replace(sdcardPath, PathUtils.getDisplayPath(sdcardPath));
            }
            else if (null != externalPath && null != mCurrentDirectory && mCurrentDirectory.startsWith(externalPath))
            {
                displayPath = displayPath.replace(externalPath, PathUtils.getDisplayPath(externalPath));
            }

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCurrentPath
                    .getLayoutParams();
            String currentPath = null;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Landscape uses the single-line string with a 30dp bottom margin, portrait a
                // 150dp margin; any other orientation leaves the text null and the margins
                // unchanged.
                int bottomMargin = 30;
                currentPath = getResources()
                        .getString(R.string.current_download_path_single_line, displayPath);
                // 单行margin的偏移量矫正
                params.setMargins(0, 0, 0, DeviceUtils.dipToPx(getApplicationContext(),
                        bottomMargin));
            }
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                int bottomMargin = 150;
                currentPath = getResources().getString(R.string.current_download_path,
                        displayPath);
                params.setMargins(0, 0, 0, DeviceUtils.dipToPx(getApplicationContext(),
                        bottomMargin));
            }
            mCurrentPath.setLayoutParams(params);
            mCurrentPath.setText(currentPath);

            mCurrentPath.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the bottom box still takes up its space in the
            // layout.
            mBottomBtnBox.setVisibility(View.INVISIBLE);
        }
        else
        {
            mCurrentPath.setVisibility(View.GONE);
            mBottomBtnBox.setVisibility(View.VISIBLE);
        }
    }

    private void displayBusy()
    {
        // listview处于空时隐藏tips
        mEmptyView.setVisibility(View.GONE);
        getCurrentShowListView().setVisibility(View.GONE);
    }

    private void displayView()
    {
    }

    @Override
    public void onClick(final View v)
    {
        // Only the upload path and confirm buttons act; other views are ignored.
        switch (v.getId())
        {
            case R.id.upload_path:
                onButtonUploadPathClicked();
                break;
            case R.id.button_select_ok:
                onButtonSelectOkClicked();
                break;
            default:
                break;
        }
    }

    /**
     * For an existing file, finds the first unchecked row whose path equals the file's absolute
     * path, checks it and scrolls to it when bSelected is true; already checked rows are skipped.
     * It returns false on every path.
     */
    final boolean setSelectedItemList(final String strSrcPath, final boolean bSelected)
    {
        final File srcPathFile = new File(strSrcPath);
        if (srcPathFile.exists())
        {
            final ListViewEx lvv = getCurrentShowListView();
            final SparseBooleanArray checkedList = getCurrentShowListView()
                    .getCheckedItemPositions();
            final AbstractFileListAdapter adapter = getCurrentShowAdapter();

            if (null != adapter)
            {
                final List<FileItem> fileList = adapter.getData();

                for (int i = 0; i < adapter.getCount(); ++i)
                {
                    if (null == checkedList || !checkedList.get(i))
                    {
                        if (fileList.get(i).getPath().equals(srcPathFile.getAbsolutePath()))
                        {
                            if (bSelected)
                            {
                                lvv.setItemChecked(i, true);
                                lvv.setSelection(i); // ListView 滚动到指定位置
                            }
                            return false;
                        }

                    }
                }
            }
        }
        return false;
    }

    private String getNetdiskPath(final String envPath)
    {
        // Appends the default download folder name to the given storage path.
        return envPath + getResources().getString(R.string.default_download_folder);
    }

    private ListViewEx getCurrentShowListView()
    {
        // Both getters return the single list and its current adapter, which initListView makes
        // non-null before any browse.
        return mListView;
    }

    private AbstractFileListAdapter getCurrentShowAdapter()
    {
        return mListAdapter;
    }

    final void setSelectAndRighButtonEnabled()
    {
        boolean bEnabledBtn = true;
        // Outside the directory filter the title's select-all state, the select-all enable and the
        // confirm label all follow the count: with 5 files and 2 checked the label shows 2 and
        // select-all stays in its select-all state; with all 5 checked it flips.
        if (curType != FilterType.EDirectory)
        {
            final AbstractFileListAdapter adapter = getCurrentShowAdapter();
            final int nSelNumber = getSelectedNumber();
            if ((null != adapter) && (nSelNumber == adapter.getFileCount()) && (nSelNumber > 0))
            {
                mTitleManager.setSelectAllBtnText(false);
                isAllChecked = true;
            }
            else
            {
                mTitleManager.setSelectAllBtnText(true);
                isAllChecked = false;
            }
            // Select-all is enabled whenever the list has rows, folders included, while the
            // confirm button needs at least one counted selection.
            bEnabledBtn = (null != adapter && adapter.getCount() > 0);
            mTitleManager.setSelectAllBtnEnable(bEnabledBtn);
            bEnabledBtn = (nSelNumber > 0);

            mSelectOkBtn.setEnabled(bEnabledBtn);
            if (bEnabledBtn)
            {
                String strNumber = getString(R.string.upload_num_btn, nSelNumber);
                mSelectOkBtn.setText(strNumber);
                mSelectOkBtn
                        .setTextAppearance(this, R.style.NetDisk_TextAppearance_Large_White);
            }
            else
            {
                mSelectOkBtn.setText(R.string.upload);
                mSelectOkBtn.setTextAppearance(this,
                        R.style.NetDisk_TextAppearance_Large_Disabled);
            }
        }
        else
        {
            // The directory filter only toggles the confirm button and its text colour, keeping
            // the label set in initByIntent.
            final int nSelNumber = getSelectedNumber();
            bEnabledBtn = (nSelNumber > 0);
            mSelectOkBtn.setEnabled(bEnabledBtn);
            if (bEnabledBtn)
            {
                mSelectOkBtn
                        .setTextAppearance(this, R.style.NetDisk_TextAppearance_Large_White);
            }
            else
            {
                mSelectOkBtn.setTextColor(Color.BLACK);
            }
        }
    }

    private void OnTitleGroupClicked(final int nSpinnerId)
    {
        if (isDestroying())
            return;

        // Skipped in the image filter's folder list; otherwise choices are cleared and views
        // switched only when the spinner actually changes.
        if ((curType != FilterType.EImage) || isImageFolderDetail)
        {
            if (nSpinnerId != currentSpinnerState)
            {
                clearChoices();
                changeViewsVisibleBySpinnerId(nSpinnerId);

                setSelectAndRighButtonEnabled();
            }
        }
    }

    private void changeViewsVisibleBySpinnerId(final int nSpinnerId)
    {
        changeListViewsVisibleBySpinnerId(nSpinnerId);
        setEmptyViewVisible(getCurrentShowAdapter(), mEmptyView);
    }

    private void changeListViewsVisibleBySpinnerId(final int nSpinnerId)
    {
        currentSpinnerState = nSpinnerId;
        // Index 0 shows the list and 1 or 2 hide it; any other index only updates
        // currentSpinnerState.
        if (nSpinnerId == 0)
        {
            mListView.setVisibility(View.VISIBLE);
        }
        else if (nSpinnerId == 1)
        {
            mListView.setVisibility(View.GONE);

        }
        else if (nSpinnerId == 2)
        {
            mListView.setVisibility(View.GONE);

        }
    }

    private int currentSpinnerState = 0;

    private void selectAll()
    {
        final AbstractFileListAdapter adapter = getCurrentShowAdapter();
        final int nSelNumber = getSelectedNumber();
        // Toggles: when every file is already checked it unchecks all, otherwise it checks all,
        // then refreshes counts and buttons.
        if (nSelNumber == adapter.getFileCount() && nSelNumber > 0)
        {
            mTitleManager.setSelectAllBtnText(true);
            setAllItemChecked(false);
            setSelectAndRighButtonEnabled();

        }
        else
        {
            mTitleManager.setSelectAllBtnText(false);
            setAllItemChecked(true);
            setSelectAndRighButtonEnabled();
        }
        isAllChecked = !isAllChecked;
    }

    private void setAllItemChecked(final boolean checked)
    {
        // Relies on ListViewEx applying the check to every row.
        getCurrentShowListView().setAllItemChecked(checked);
    }

    private void resetToNonUploadView()
    {
        // Returns to spinner index 0 and the select-all state before the image folder is opened.
        currentSpinnerState = 0;
        mTitleManager.setSelectAllBtnText(true);
        setSelectAndRighButtonEnabled();
    }

    @Override
    public void onFolderItemClicked(View folderItem, String path)
    {
        // A path bar segment browses with the current filter, without setting the slide direction.
        browseTo(path, curType);
    }

    private void setEmptyViewVisible(final AbstractFileListAdapter adapter, final TextView view)
    {
        // The empty tip shows when there is no adapter or no rows; the loading view is always
        // hidden, ending the state set by startLoadingView.
        if (null != adapter && adapter.getCount() > 0)
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 刷新布局状态
     * 
     * @param afilter 过滤类型
     * @param strPath 路径
     */
    private void refreshLayoutStatus(final FilterType afilter, final String strPath)
    {
        folderPathLinearLayout.setVisibility(View.VISIBLE);
        folderPathLinearLayout.refreshViews(strPath);
        // The title is reset to directory mode on every browse; directory picking then overrides
        // it with its own title and unspinner mode.
        mTitleManager.change2DirectoryMode();
        mTitleManager.setAlbumText(R.string.choose_file);
        if (mPickType == PICK_DIRECTORY)
        {
            mTitleManager.change2UnspinnerMode();
            mTitleManager.setAlbumText(R.string.selecte_default_download_position);
        }
        mListView.setVisibility(View.VISIBLE);
        mBottomBtnBox.setVisibility(View.VISIBLE);
    }

    private void initListView()
    {
        mListView = (ListViewEx) findViewById(android.R.id.list);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mEmptyView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_text);
        // When external storage is not mounted the empty tip is switched to the SD card message
        // and icon before any listing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            mEmptyView.setText(R.string.sd_inval);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_sdcard_listview_empty, 0, 0);
        }
        mListView.setOnItemClickListener(this);
        // A placeholder adapter with no data, so the adapter is never null and browseTo sees an
        // empty list on the first browse and shows the loading view.
        mListAdapter = new PickFilesAdapter(mListView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onBackClick()
    {
        // The title bar's back button behaves like the system back key, going up one level first.
        onBackPressed();
    }

    @Override
    public void onSelectAllBtnClick()
    {
        selectAll();
    }

    /**
     * Storage state callback set in the constructor; onCreate wraps it in mStorageStatusMonitor,
     * which onDestroy unregisters.
     */
    private StorageStatusMonitor.StateChangeListener mStateChangeCallback;
}
