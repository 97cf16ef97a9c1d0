/*
 * The activity's list is a multi-choice ListViewEx, and the selection lives in the list's checked
 * positions rather than in the items. The load task is a DocumentLoadTask for documents and a
 * MediaLoadTask otherwise, and it reports back through the TaskCallback methods. onPreExecute
 * empties everything, each onProgressUpdate appends a batch and rebuilds mItems as the unmarked
 * block followed by the marked block, and onPostExecute shows the empty text when no row arrived.
 * After each change to the rows or the selection, refreshButtons works out the select-all label
 * and the upload button from the checked positions.
 */
package com.baidu.netdisk.pickfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.provider.localfile.LocalFileScannerStateMonitor;
import com.baidu.netdisk.ui.widget.ListViewEx;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks local files of one category to upload: the pictures of one album (chosen in
 * {@link BucketExploreActivity}), all music, all videos, or the documents found by the local
 * file scanner. The files are loaded in batches in the background, listed with the ones not yet
 * uploaded first, and the checked ones are returned to the caller as file uris
 * ({@link Intent#EXTRA_STREAM}) with the cloud folder to upload to
 * ({@link FilePickActivity#TO_UPLOAD_PATH}).
 * <p>
 * Extras: {@link FilePickActivity#FROM_UPLOAD_PATH} (the cloud folder proposed),
 * {@link FilePickActivity#FITER_TYPE} (a {@link FileBrowser.FilterType} ordinal) and, for
 * pictures, {@link BucketExploreActivity#BUCKET_ID}.
 */
public class CategoryFileSelectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TaskCallback<Void, ItemBatch>,
        CommonTitleBarHelper.OnFilePickActivityTitleListener {

    private static final String TAG = "CategoryFileSelectActivity";

    /** Request code of the cloud folder choice. */
    private static final int REQUEST_SELECT_FOLDER = 5;

    /**
     * Set in onCreate from the filter extra before super.onCreate runs, so the title and the load
     * task see the final value.
     */
    FileBrowser.FilterType curType = FileBrowser.FilterType.EImage;

    /** The running (or last) load; replaced by a fresh copy when a scan finishes. */
    LoadBucketsTask<Void, ItemBatch> loadTask;

    /**
     * Album filter for pictures; when null, MediaLoadTask queries every picture in the MediaStore.
     */
    private String mBucketId;

    /**
     * Cloud folder the picked files go to; "/" is the netdisk root, which showUploadPath displays
     * under the netdisk name.
     */
    private String mUploadPath = "/";

    private CommonTitleBarHelper mTitleManager;

    private ListViewEx mListView;

    private TextView mEmptyView;

    private View mLoadingView;

    private Button mSelectOkBtn;

    private Button mUploadPathBtn;

    /**
     * Rows as the adapter shows them: mUnmarkedItems followed by mMarkedItems. The list view's
     * checked positions index into this list, so it must only be rebuilt together with the
     * choices.
     */
    private final ArrayList<FileItem> mItems = new ArrayList<FileItem>();

    /** Items not uploaded yet, shown first; the already uploaded ones follow. */
    private final ArrayList<FileItem> mUnmarkedItems = new ArrayList<FileItem>();

    private final ArrayList<FileItem> mMarkedItems = new ArrayList<FileItem>();

    private PickFilesAdapter mAdapter;

    private StorageStatusMonitor mStorageStatusMonitor;

    private LocalFileScannerStateMonitor mScannerStateMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Intent intent = getIntent();
        // An ordinal outside the enum falls back to pictures; for example, 9 with eight constants
        // gives EImage.
        final int ordinal = intent.getIntExtra(FilePickActivity.FITER_TYPE,
                FileBrowser.FilterType.EImage.ordinal());
        final FileBrowser.FilterType[] types = FileBrowser.FilterType.values();
        curType = (ordinal >= 0 && ordinal < types.length) ? types[ordinal]
                : FileBrowser.FilterType.EImage;
        mBucketId = intent.getStringExtra(BucketExploreActivity.BUCKET_ID);
        final String path = intent.getStringExtra(FilePickActivity.FROM_UPLOAD_PATH);
        // A missing or empty extra keeps the root "/".
        if (path != null && path.length() > 0) {
            mUploadPath = path;
        }
        // The fields above are read by initView and initParam, which super.onCreate calls.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pickfile_activity;
    }

    @Override
    protected void initView(Context context) {
        mTitleManager = new CommonTitleBarHelper(this);
        mTitleManager.setAlbumText(getTitleResId());
        mTitleManager.setSelectAllBtnText(true);
        setTitle(getTitleResId());

        // The folder path bars are hidden because a category list has no directory of its own.
        final View pathBar = findViewById(R.id.pick_folder_path);
        if (pathBar != null) {
            pathBar.setVisibility(View.GONE);
        }
        final View currentPath = findViewById(R.id.currentPath);
        if (currentPath != null) {
            currentPath.setVisibility(View.GONE);
        }

        mListView = (ListViewEx) findViewById(android.R.id.list);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mLoadingView = findViewById(R.id.loading_text);
        mSelectOkBtn = (Button) findViewById(R.id.button_select_ok);
        mUploadPathBtn = (Button) findViewById(R.id.upload_path);

        // The adapter shares mItems, so every change to mItems is followed by
        // notifyDataSetChanged.
        mAdapter = new PickFilesAdapter(mItems, mListView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
            // The text is prepared here but stays hidden until onPostExecute decides whether the
            // list is empty.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mEmptyView.setText(R.string.sd_inval);
            }
        }
        // These calls need mUploadPathBtn, mSelectOkBtn and mTitleManager, so they come after the
        // views are found.
        showUploadPath();
        refreshButtons();
    }

    @Override
    protected void initParam(Context context) {
        mStorageStatusMonitor = new StorageStatusMonitor(new CategorySdcardStateListener(this));
        mScannerStateMonitor = new LocalFileScannerStateMonitor(new CategoryScanFinishListener(this));
        // AsyncTask.execute runs onPreExecute at once on this thread, and that touches mListView
        // and mAdapter, so initView must already have run.
        loadTask = createLoadTask();
        loadTask.execute();
    }

    @Override
    protected void initListener(Context context) {
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mListView.setOnItemClickListener(this);
        mSelectOkBtn.setOnClickListener(this);
        mUploadPathBtn.setOnClickListener(this);
    }

    /**
     * No handler is used by this screen.
     */
    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mScannerStateMonitor.a(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mScannerStateMonitor.b(this);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background load; AsyncTask then reports onCancelled instead
        // of onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        mStorageStatusMonitor.unregister();
        super.onDestroy();
    }

    private int getTitleResId() {
        switch (curType) {
            case EAudio:
                return R.string.type_audio;
            case EVideo:
                return R.string.type_video;
            case EDocument:
                return R.string.type_document;
            default:
                return R.string.type_pic;
        }
    }

    /**
     * Documents come from the local file scanner, the other categories from the MediaStore.
     */
    private LoadBucketsTask<Void, ItemBatch> createLoadTask() {
        if (curType == FileBrowser.FilterType.EDocument) {
            return new DocumentLoadTask(this);
        }
        return new MediaLoadTask(this, curType, mBucketId);
    }

    /**
     * Enables or disables the upload and folder buttons, e.g. when the storage goes away.
     */
    final void setSelectOKSelectPathBtnsEnable(final boolean enable) {
        if (mSelectOkBtn != null) {
            mSelectOkBtn.setEnabled(enable);
        }
        if (mUploadPathBtn != null) {
            mUploadPathBtn.setEnabled(enable);
        }
    }

    // ---- TaskCallback ----

    @Override
    public void onPreExecute() {
        // Clearing all three lists and the choices lets a reloaded copy of the task start from
        // nothing instead of adding duplicate rows.
        mItems.clear();
        mUnmarkedItems.clear();
        mMarkedItems.clear();
        mListView.clearChoices();
        mAdapter.notifyDataSetChanged();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressUpdate(ItemBatch batch) {
        if (batch == null) {
            return;
        }
        // Checked positions would move when rows are inserted, so the checked items are kept by
        // path and checked again after the rebuild.
        final List<FileItem> checked = getSelectedItems();
        // A new batch's unmarked items go to the end of the unmarked block, ahead of every marked
        // item. For example, with U1, U2, M1 listed, a batch holding U3 gives U1, U2, U3, M1, and
        // M1 moves from position 2 to 3.
        mUnmarkedItems.addAll(batch.getUnmarkedItems());
        mMarkedItems.addAll(batch.getMarkedItems());
        mItems.clear();
        mItems.addAll(mUnmarkedItems);
        mItems.addAll(mMarkedItems);
        mListView.clearChoices();
        for (int i = 0; i < mItems.size(); i++) {
            if (checked.contains(mItems.get(i))) {
                mListView.setItemChecked(i, true);
            }
        }
        mAdapter.notifyDataSetChanged();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        refreshButtons();
    }

    @Override
    public void onPostExecute(Integer result) {
        NetdiskLog.debug(TAG, "onPostExecute result=" + result);
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mEmptyView != null) {
            // Only result 102 (storage not mounted) changes the text; other results keep the text
            // already set.
            if (result != null && result.intValue() == LoadBucketsTask.RESULT_NOT_MOUNTED) {
                mEmptyView.setText(R.string.sd_inval);
            }
            // The empty view appears only once loading ends, never while batches are still
            // arriving.
            mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
        refreshButtons();
    }

    @Override
    public void onCancelled() {
        // The rows already loaded and the empty view are left as they are.
        NetdiskLog.debug(TAG, "onCancelled");
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    // ---- clicks ----

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple-choice mode the list view toggles the row's checked state itself; only the
        // buttons need updating here.
        refreshButtons();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_select_ok) {
            onSelectOk();
        } else if (id == R.id.upload_path) {
            final List<FileItem> items = getSelectedItems();
            // Style A is used with nothing checked and style B with files checked; in the second
            // case a folder choice also confirms the upload in onActivityResult.
            SelectFolderActivity.startActivityForResult(this, mUploadPath,
                    items.isEmpty() ? SelectFolderActivity.UPLOAD_PATH_SELECT_STYLE_A
                            : SelectFolderActivity.UPLOAD_PATH_SELECT_STYLE_B,
                    REQUEST_SELECT_FOLDER);
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Checks every item, or unchecks them all when all are checked.
     */
    @Override
    public void onSelectAllBtnClick() {
        // With 5 rows and 3 checked this gives true and checks every row; with 5 of 5 checked it
        // gives false and clears them.
        final boolean checkAll = getSelectedItems().size() != mItems.size() || mItems.isEmpty();
        mListView.setAllItemChecked(checkAll);
        refreshButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled folder choice and a missing result intent leave the
        // screen unchanged.
        if (requestCode != REQUEST_SELECT_FOLDER || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }
        final String path = data.getStringExtra(SelectFolderActivity.SELECT_PATH);
        if (path != null) {
            mUploadPath = path;
            showUploadPath();
            // With files already checked, choosing the folder confirms the upload.
            if (!getSelectedItems().isEmpty()) {
                onSelectOk();
            }
        }
    }

    private void onSelectOk() {
        final List<FileItem> items = getSelectedItems();
        final ArrayList<Uri> uris = new ArrayList<Uri>(items.size());
        int missing = 0;
        for (FileItem item : items) {
            // Items whose path gives no uri are counted; one toast reports them, but the other
            // files are still returned, and if none map, an empty list is returned with RESULT_OK.
            final Uri uri = PickFileUtils.toUri(item.getPath());
            if (uri == null) {
                missing++;
            } else {
                uris.add(uri);
            }
        }
        if (missing > 0) {
            ToastUtils.showToast(this, R.string.upload_file_all_empty);
        }
        String uploadPath = mUploadPath;
        final String netdiskName = getString(R.string.category_netdisk);
        // A folder path beginning with the netdisk display name loses that prefix; for example,
        // the name followed by /a/b is returned as /a/b.
        if (uploadPath.startsWith(netdiskName)) {
            uploadPath = uploadPath.substring(netdiskName.length());
        }
        final Intent intent = new Intent();
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(FilePickActivity.TO_UPLOAD_PATH, uploadPath);
        NetdiskStatisticsLog.addCount("fileupload_times");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private List<FileItem> getSelectedItems() {
        final ArrayList<FileItem> items = new ArrayList<FileItem>();
        // This can be null when the list has no choice mode; only positions below mItems.size()
        // are read, so stale checks beyond the rows are ignored.
        final SparseBooleanArray checked = mListView.getCheckedItemPositions();
        if (checked == null) {
            return items;
        }
        for (int i = 0; i < mItems.size(); i++) {
            if (checked.get(i)) {
                items.add(mItems.get(i));
            }
        }
        return items;
    }

    private void refreshButtons() {
        final int selected = getSelectedItems().size();
        // allChecked needs at least one checked row, so an empty list keeps the same label state
        // as initView sets.
        final boolean allChecked = selected > 0 && selected == mItems.size();
        mTitleManager.setSelectAllBtnText(!allChecked);
        mTitleManager.setSelectAllBtnEnable(!mItems.isEmpty());
        mSelectOkBtn.setEnabled(selected > 0);
        if (selected > 0) {
            // The count is formatted into the label, e.g. 3 checked files give the upload_num_btn
            // text with 3.
            mSelectOkBtn.setText(getString(R.string.upload_num_btn, selected));
        } else {
            mSelectOkBtn.setText(R.string.upload);
        }
    }

    /**
     * The upload folder button shows the folder's name: "/" is the netdisk itself.
     */
    private void showUploadPath() {
        // For example, "/a/b/" becomes "/a/b" and then "b", while "/" shows the netdisk name.
        String name = mUploadPath;
        if ("/".equals(name)) {
            name = getString(R.string.category_netdisk);
        } else {
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            final int index = name.lastIndexOf('/');
            if (index >= 0) {
                name = name.substring(index + 1);
            }
        }
        mUploadPathBtn.setText(name);
    }

    /**
     * Loads the pictures of one album, or all music or videos, from the MediaStore, newest first.
     */
    static class MediaLoadTask extends ImageLoadTask {

        private final String bucketId;

        /**
         * filterType is a field of ImageLoadTask and is assigned after its constructor has run.
         */
        MediaLoadTask(TaskCallback callback, FileBrowser.FilterType type, String bucketId) {
            super(callback);
            this.filterType = type;
            this.bucketId = bucketId;
        }

        @Override
        protected Cursor createCursor() {
            final Uri uri;
            String selection = null;
            String[] selectionArgs = null;
            // Music and videos ignore bucketId; every other type, pictures included, queries
            // images and filters by album only when an id was given.
            switch (filterType) {
                case EAudio:
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case EVideo:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if (bucketId != null) {
                        selection = MediaStore.Images.Media.BUCKET_ID + "=?";
                        selectionArgs = new String[] {bucketId};
                    }
                    break;
            }
            // Only the DATA column (the file path) is requested, so getPathFromCursor reads column
            // 0. Rows come back with the most recently modified first.
            return NetDiskApplication.getInstance().getContentResolver().query(uri,
                    new String[] {MediaStore.MediaColumns.DATA}, selection, selectionArgs,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        }

        @Override
        protected String getPathFromCursor(Cursor cursor) {
            return cursor.getString(0);
        }

        @Override
        protected LoadBucketsTask<Void, ItemBatch> createCopy() {
            // The copy keeps the callback, category and album, so a reload lists the same files.
            return new MediaLoadTask(callback, filterType, bucketId);
        }
    }
}
