/*
 * Shows image folders in a grid in one of two modes, chosen by an intent extra. In upload mode a
 * tap opens the folder's images in CategoryFileSelectActivity, and the chosen URIs and target path
 * are passed back to the caller. In album mode the user checks several folders, and the bottom
 * button saves them as album backup directories. ImageFolderListTask loads folders in the
 * background and reports through the TaskCallback methods. These feed batches into BucketAdapter
 * and, when loading ends, turn on thumbnails and pre-check folders already covered by saved backup
 * directories. Media broadcasts and the file scanner monitor are registered in onStart and
 * released in onStop.
 */
package com.baidu.netdisk.pickfile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.provider.localfile.LocalFileScannerStateMonitor;
import com.baidu.netdisk.ui.widget.GridViewEx;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 图片文件夹选择, 以展示图片列表的方式展示.
 */

public class BucketExploreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TaskCallback<Void, List<PathInfo>>,OnFilePickActivityTitleListener {
    private static final String TAG = "GrideExploreActivity";
    /**
     * Static and written only by startActivityForUpload after the launch, so album mode sees
     * whatever value an earlier upload launch left, or 0. The same code is used to launch the
     * child and to match its result.
     */
    private static int REQUEST_CODE;
    public static final String BUCKET_ID = "buket_id";
    private RelativeLayout mPicFolderGridViewBox;
    private GridViewEx mGridView;
    private TextView mEmptyView;
    private TextView loadingText;
    LoadBucketsTask<Void, List<PathInfo>> mLoadTask;
    private BucketAdapter mAdapter;
    private CommonTitleBarHelper mTitleManager;
    private BroadcastReceiver mReceiver;
    private LocalFileScannerStateMonitor mFileScannerStateMonitor;
    private Button mBottomBtn;
    private RelativeLayout mBottomBtnBox;
    private static final String TYPE = "type"; 
    
    private static final int UPLOAD_TYPE = 100;
    private static final int ALBUM_TYPE = 101;
    /**
     * UPLOAD_TYPE is also the fallback when the intent carries no type.
     */
    private int currentType = UPLOAD_TYPE;
    private String mCurrentUploadPath;
    /**
     * Filled only in album mode; it is the source for pre-checking folders after loading.
     */
    private List<String> mAblumBackUpDirs;

    public static void startActivityForUpload (Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, BucketExploreActivity.class);
        intent.putExtra(TYPE, UPLOAD_TYPE);
        intent.putExtra("com.baidu.netdisk.FROM_UPLOAD_PATH", path);
        activity.startActivityForResult(intent, requestCode);
        REQUEST_CODE = requestCode;
    }

    public static void startActivityForAlbum(Context context) {
        Intent intent = new Intent(context, BucketExploreActivity.class);
        intent.putExtra(TYPE, ALBUM_TYPE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // The mode and upload path are read before super.onCreate, so they are already set for any
        // setup that call runs.
        currentType = intent.getIntExtra(TYPE, UPLOAD_TYPE);
        if (UPLOAD_TYPE == currentType) {
            mCurrentUploadPath = intent.getStringExtra("com.baidu.netdisk.FROM_UPLOAD_PATH");
        }
        super.onCreate(savedInstanceState);

        // Must exist before onStart registers it.
        mReceiver = new MediaReceiver(this);
    }

    final void onReceiveMediaBroadcast(Intent intent) {
        String action = intent.getAction();
        // A mount needs no action here.
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            ToastUtils.showToast(BucketExploreActivity.this, R.string.sd_inval);
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            if (mLoadTask != null) {
                // On eject the running folder scan is cancelled and the grid is emptied, since the
                // listed folders may no longer exist.
                mLoadTask.cancel(true);
            }
            mAdapter.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_gride_explore_activity;
    }

    @Override
    protected void initView(Context context) {
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mTitleManager.change2UnspinnerMode();
        // Title text depends on the mode: the album-path title for album mode, choose_album for
        // upload mode.
        if (UPLOAD_TYPE != currentType) {
            mTitleManager.setAlbumText(R.string.select_album_path_title);
            setTitle(R.string.select_album_path_title);
        } else {
            mTitleManager.setAlbumText(R.string.choose_album);
            setTitle(R.string.choose_album);
        }

        // 图片列表
        mPicFolderGridViewBox = (RelativeLayout) findViewById(R.id.layout_pic_grid_view);
        mPicFolderGridViewBox.setVisibility(View.VISIBLE);

        // 图片列表
        mGridView = (GridViewEx) findViewById(R.id.layout_pic_grid);
        // Upload mode taps straight into a folder, so nothing is checkable. Album mode allows many
        // checked folders.
        if (UPLOAD_TYPE == currentType) {
            mGridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        } else {
            mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        }
        loadingText = (TextView) findViewById(R.id.loading_text_cover);
        mAdapter = new BucketAdapter(this, mGridView);
        mGridView.setAdapter(mAdapter);

        mEmptyView = (TextView) findViewById(R.id.layout_pic_empty);
        // 当GridView显示数据为空时显示此View
        mGridView.setEmptyView(mEmptyView);
        // Without mounted storage, the empty view stays visible with the SD-card message.
        // Otherwise it is hidden and the loading text shows until data arrives.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // SD卡未挂载
            mEmptyView.setText(R.string.sd_inval);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sdcard_listview_empty, 0, 0);

        } else {
            mEmptyView.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
        }
        
        mBottomBtnBox = (RelativeLayout) findViewById(R.id.bottomBtnBox);
        mBottomBtn = (Button) findViewById(R.id.bottomBtn);
        // The button starts disabled with the "please select" text until a folder is checked.
        setBottomBtnText(0);
        setBottomBtnEnable(false);
        mBottomBtn.setOnClickListener(this);
        
        // The bottom button only makes sense in album mode, so it is hidden for uploads.
        if (UPLOAD_TYPE == currentType) {
            mBottomBtnBox.setVisibility(View.GONE);
        } else {
            mBottomBtnBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file-scheme data URI, and a filter that declares no scheme
        // would not match them.
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);

        // mFileScannerStateMonitor is created in initParam, which must have run before onStart.
        mFileScannerStateMonitor.a(this);

        // Redraws cells when the activity comes back, for example so check states or thumbnails
        // are refreshed after returning from the child screen.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(mReceiver);
        // Undoes both registrations from onStart, keeping each start and stop pair balanced.
        mFileScannerStateMonitor.b(this);

    }
    
    @Override
    protected void initParam(Context context) {
        if (UPLOAD_TYPE != currentType) {
            // Backup directories are read only in album mode; they are used after loading to
            // pre-check folders.
            mAblumBackUpDirs = AlbumBackupRestoreManager.getInstance().getBackupDirs();
        }
        mLoadTask = new ImageFolderListTask(this);
        // The task reports back through this activity's onPreExecute, onProgressUpdate and
        // onPostExecute.
        mLoadTask.execute();

        mFileScannerStateMonitor = new LocalFileScannerStateMonitor(mChangeListener);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Created with the activity instance and handed to the monitor in initParam.
     */
    private LocalFileScannerStateMonitor.LocalFileScannerStateChangeListener mChangeListener = new BucketExploreScanListener(
            BucketExploreActivity.this);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (UPLOAD_TYPE == currentType) {
            // The item's getName is passed on as the bucket id for the child screen.
            launchChild(mAdapter.getItem(position).getName());
        } else {
            // In multiple-choice mode the grid has already toggled the check, so only the button
            // count needs updating.
            onAlbumItemClick();
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {
    }

    @Override
    public void onPreExecute() {
        NetdiskLog.debug(TAG, "onPreExecute() ");
        loadingText.setVisibility(View.VISIBLE);
        // Clearing first keeps old rows from mixing with the batches about to be appended, and the
        // grid is disabled until loading ends.
        mAdapter.clear();
        mAdapter.disableLoadThumbnail();
        mGridView.setEnabled(false);
    }

    @Override
    public void onCancelled() {
        NetdiskLog.debug(TAG, "onCancelled()");
    }

    @Override
    public void onPostExecute(Integer result) {
        NetdiskLog.debug(TAG, "onPostExecute");
        mGridView.setEnabled(true);
        loadingText.setVisibility(View.GONE);
        mAdapter.enableLoadThumbnail();
        // Pre-checking happens only once the full list is present, because it walks every loaded
        // item. The button is then set from the resulting count.
        initSelectedItem();
        int count = getSelectedNum();
        setBottomBtnEnable(count > 0);
        setBottomBtnText(count);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressUpdate(List<PathInfo> list) {
        NetdiskLog.info(TAG, "onProgressUpdate");
        // Each batch is appended and shown at once; the loading text is hidden as soon as the
        // first batch arrives.
        mAdapter.appendListData(list);
        loadingText.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        mAdapter.clear();
        mGridView.setAdapter(null);
        // The shared image cache is cleared along with the grid, so thumbnails loaded for this
        // screen are released.
        ImageLoaderManager.getInstance().clearCache();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the child started with REQUEST_CODE, carrying data, is relayed.
        // The URIs and upload path are copied into this activity's result, and the activity
        // closes.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && null != data) {
            // 上传路径
            ArrayList<Uri> filesUri = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            String path = data.getStringExtra("com.baidu.netdisk.TO_UPLOAD_PATH");

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesUri);
            intent.putExtra("com.baidu.netdisk.TO_UPLOAD_PATH", path);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void launchChild(String bucketId) {
        NetdiskLog.info(TAG, "launch");
        Intent intent = new Intent(this, CategoryFileSelectActivity.class);
        intent.putExtra("com.baidu.netdisk.FROM_UPLOAD_PATH", mCurrentUploadPath);
        // The child is told to filter for images via the ordinal of FilterType.EImage, and is
        // given the upload path and folder id.
        intent.putExtra("com.baidu.netdisk.FITER_TYPE", FileBrowser.FilterType.EImage.ordinal());
        intent.putExtra(BUCKET_ID, bucketId);
        startActivityForResult(intent, REQUEST_CODE);
        NetdiskLog.info(TAG, "bucketId = " + bucketId);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bottomBtn) {
            onBottomBtnClick();
        }
    }

    private void setBottomBtnText(int count) {
        if (count > 0) {
            // With count 3 the button shows the alread_selected_album string formatted with 3; at
            // 0 it shows the "please select" prompt.
            String btnTxt = getResources().getString(R.string.alread_selected_album, count);
            mBottomBtn.setText(btnTxt);
        } else {
            mBottomBtn.setText(R.string.please_select_one_album);
        }
    }

    private void setBottomBtnEnable(boolean enable) {
        mBottomBtn.setEnabled(enable);
    }

    private int getSelectedNum() {
        int count = 0;
        SparseBooleanArray allCountedChecked = mGridView.getCheckedItemPositions();
        // null when nothing can be checked (upload mode, CHOICE_MODE_NONE)
        int size = allCountedChecked == null ? 0 : allCountedChecked.size();
        for (int i = 0; i < size; i++) {
            if (allCountedChecked.valueAt(i)) {
                count++;
            }
        }

        return count;
    }

    private void onAlbumItemClick() {
        int count = getSelectedNum();
        setBottomBtnEnable(count > 0);
        setBottomBtnText(count);
    }

    private void onBottomBtnClick() {
        // The selected list is reduced so that no saved path lies inside another before it is
        // stored.
        List<String> items = getSelectedItemPaths();
        AlbumBackupRestoreManager.getInstance().setBackupDirs((ArrayList<String>) items);
        ToastUtils.showToastById(R.string.set_ablum_done);
        finish();
    }

    private List<String> getSelectedItemPaths() {
        List<String> items = new ArrayList<String>();
        // Relies on multiple-choice mode, which holds for the album mode that shows this button.
        SparseBooleanArray allCountedChecked = mGridView.getCheckedItemPositions();
        int size = allCountedChecked.size();
        for (int i = 0; i < size; i++) {
            if (allCountedChecked.valueAt(i)) {
                // keyAt gives the grid position, which indexes the adapter list directly;
                // getDisplayName supplies the folder path.
                PathInfo type = mAdapter.getItem(allCountedChecked.keyAt(i));
                removeDuplicatePaths(items, type.getDisplayName());
            }
        }

        return items;
    }

    // 加入路径：替换其已有的子目录，已有其父目录或相同路径时不加入
    private void removeDuplicatePaths(List<String> items, String path) {
        if (items.size() == 0) {
            items.add(path);
            return;
        }

        if (items.contains(path)) {
            return;
        }

        boolean add = false;
        ListIterator<String> iter = items.listIterator();
        while (iter.hasNext()) {
            String dirPath = iter.next();
            // The new path contains this entry, so the entry is dropped and the loop keeps
            // scanning for other children.
            if (isParentPath(path, dirPath)) {
                add = true;
                iter.remove();
                continue;
            }

            // An existing entry already covers the new path, so it is not added.
            if (isParentPath(dirPath, path)) {
                add = false;
                break;
            }
            // 过滤掉完全相同的路径
            if (dirPath.equals(path)) {
                add = false;
                break;
            }
            // An unrelated entry leaves the path eligible to be added.
            add = true;
        }

        if (add) {
            items.add(path);
        }
    }

    /**
     * The trailing slash is added before the prefix test so that "/a" counts as the parent of
     * "/a/b" but not of "/ab". The test is case-sensitive, and a path is not its own parent.
     */
    private boolean isParentPath(String path, String childPath) {
        if (!path.endsWith("/")) {
            path = path + "/";
        }

        return childPath.startsWith(path);
    }

    private void initSelectedItem() {
        // With no saved backup directories nothing is pre-checked.
        if (CollectionUtils.isEmpty(mAblumBackUpDirs)) {
            return;
        }

        List<PathInfo> list = mAdapter.getList();
        int total = list.size();
        for (int i = 0; i < total; ++i) {
            PathInfo type = list.get(i);
            // Both sides are lowercased, so matching ignores case. A folder is checked if it
            // equals a saved directory or lies inside one.
            String itemPath = type.getDisplayName().toLowerCase();
            for (String path : mAblumBackUpDirs) {
                NetdiskLog.info(TAG, "selected path=" + path);
                String selectedPath = path.toLowerCase();
                if (isParentPath(selectedPath, itemPath) || itemPath.equals(selectedPath)) {
                    mGridView.setCurrentItemChecked(i);
                }
            }
        }
    }

}
