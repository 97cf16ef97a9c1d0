/*
 * Lets a user browse cloud-disk folders and pick one file. The file is either handed back to the
 * calling app through OpenFileDialog or turned into a share link sent through WeChatShare. Each
 * folder is loaded by a CursorLoader whose id is the hashCode of the lower-cased path, or the
 * category when one is positive. onLoadFinished drops results from any loader whose id no longer
 * matches mCurrentPath. onItemClick descends into folders and pushes the previous path onto
 * historyPath; onBackPressed pops it, or finishes the activity when the stack is empty. The host
 * intent's EXTRA_TYPE decides whether the ok button shares or opens.
 */
package com.baidu.netdisk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.expansion.common.ShareLinkGeter;
import com.baidu.netdisk.expansion.wechat.WeChatShare;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.ui.OpenFileDialog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk_ss.R;

import java.util.Stack;

public class FileListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra key read in onClick; the value GET_SHARE_LINK selects sharing instead of
     * opening.
     */
    public static final String EXTRA_TYPE = "com.baidu.netdisk.GET_SHARE";
    public static final int GET_SHARE_LINK = 1;
    // 该标志索引，是从第三方app来请求文件
    public static final String INTENT_FROM_WX = "om.baidu.netdisk.FROM_WX";
    private static final String TAG = "FileListFragment";
    /**
     * Request code for startActivityForResult to OpenFileDialog, matched again in
     * onActivityResult.
     */
    private static final int RESULT_CODE = 0;
    /**
     * Bundle key that carries the content Uri from enterDir to onCreateLoader.
     */
    private static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";
    private ListViewEx mListView;
    private TextView mEmptyTextView;
    private TextView mLoadingTextView;
    private Context mContext;
    private NetdiskFileListCursorAdapter mCursorAdapter;
    private View mLayoutView;
    /**
     * Zero means browsing by folder. A positive value would load a category Uri and also serve as
     * the loader id.
     */
    private int mCategory = 0;
    /**
     * Adapter position of the chosen file, or -1 when nothing is chosen; the ok button does
     * nothing while it is negative.
     */
    private int mChoosenPosition = -1;
    private Button mCancelButton;
    private Button mConfrimButton;
    /**
     * Absolute folder path without a trailing slash, except for the root "/".
     */
    private String mCurrentPath = "/";
    private Cursor mChoosenItem;
    private OnTitleChangedListener mOnTitleChangedListener;
    /**
     * Parent paths, pushed when descending into a folder and popped by onBackPressed.
     */
    private Stack<String> historyPath = new Stack<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NetdiskLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent.getBooleanExtra(INTENT_FROM_WX, false)) {
            NetdiskStatisticsLog.addCount("call_from_wx");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        NetdiskLog.d(TAG, "onCreateView");
        mLayoutView = inflater.inflate(R.layout.filelist_layout, container, false);

        initView();
        // mContext is set in onAttach, which runs before onCreateView, so it is non-null here.
        mCursorAdapter = new NetdiskFileListCursorAdapter(mContext);
        mListView.setAdapter(mCursorAdapter);
        // Starting with an empty history means a back press from this first folder finishes the
        // activity.
        historyPath.clear();
        enterDir(mCurrentPath);
        return mLayoutView;
    }

    @Override
    public void onAttach(Activity activity) {
        NetdiskLog.d(TAG, "onAttach");
        super.onAttach(activity);
        mContext = activity;
    }

    private void initView() {
        mListView = (ListViewEx)mLayoutView.findViewById(R.id.file_list_view);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListViewEx.CHOICE_MODE_SINGLE);
        mEmptyTextView = (TextView)mLayoutView.findViewById(R.id.empty_view);
        mCancelButton = (Button)mLayoutView.findViewById(R.id.cancel);
        mConfrimButton = (Button)mLayoutView.findViewById(R.id.ok);
        mLoadingTextView = (TextView)mLayoutView.findViewById(R.id.loading_text);
        mLoadingTextView.setVisibility(View.GONE);

        mCancelButton.setOnClickListener(this);
        mConfrimButton.setOnClickListener(this);
        // Black text marks the unconfirmed state; setConfirmButton switches the text to white once
        // a file is chosen.
        mConfrimButton.setTextColor(Color.BLACK);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Columns are read by position from FileSystemContract.Query.PROJECTION: 3 holds the type
        // value that PathUtils.isDirectory tests, 9 the parent server path and 11 the name.
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        boolean isDirectory = PathUtils.isDirectory(cursor.getInt(3));
        String name = cursor.getString(11);
        String path = PathUtils.buildFullPath(
                cursor.getString(9), name);
        if (isDirectory) {
            historyPath.add(mCurrentPath);
            // The root needs no extra separator. From "/", choosing "docs" gives "/docs"; from
            // "/docs", choosing "a" gives "/docs/a".
            if (isRootDir(mCurrentPath)) {
                mCurrentPath = mCurrentPath
                        + PathUtils.getFileName(path, name);
            } else {
                mCurrentPath = mCurrentPath + "/"
                        + PathUtils.getFileName(path, name);
            }
            enterDir(mCurrentPath);
            // Changing folder clears any earlier file choice, since that position belonged to the
            // old list.
            mChoosenPosition = -1;
            setConfirmButton(false);
        } else {
            // Choosing a file only records its position; nothing is opened until the ok button is
            // pressed.
            mChoosenPosition = position;
            setConfirmButton(true);
        }
    }

    private void setConfirmButton(boolean enabled) {
        mConfrimButton.setEnabled(enabled);
        if (enabled) {
            mConfrimButton.setTextColor(Color.WHITE);
        } else {
            mConfrimButton.setTextColor(Color.BLACK);
        }
    }

    private boolean isRootDir(String path) {
        return "/".equals(path);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loading text shows while a new loader runs and is hidden again in onLoadFinished. A
        // reused loader never reaches this method.
        mLoadingTextView.setVisibility(View.VISIBLE);
        mListView.clearChoices();
        // args comes from enterDir, the only caller of initLoader in this class.
        Uri uri = args.getParcelable(EXTRA_URI);
        CursorLoader cursorLoader = new CursorLoader(mContext.getApplicationContext(),
                uri, FileSystemContract.Query.PROJECTION, null, null,
                CloudUris.SORT_ORDER);
        // Content changes are delivered at most once every 500 ms, so a burst of provider updates
        // causes a single reload.
        cursorLoader.setUpdateThrottle(500);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mLoadingTextView.setVisibility(View.GONE);
        // The loading text is hidden before this check, so even a dropped result clears it.
        // Results from another folder's loader are ignored, so the list shows only mCurrentPath.
        if (loader.getId() != mCurrentPath.toLowerCase().hashCode()) {
            return;
        }
        mCursorAdapter.swapCursor(cursor);
        if (cursor != null && cursor.getCount() > 0) {
            mEmptyTextView.setVisibility(View.GONE);
            // Scrolls back to the top each time a folder's cursor arrives.
            mListView.setSelection(0);
        } else {
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // changeCursor, unlike swapCursor, also closes the old cursor, so the adapter holds
        // nothing the reset loader owned.
        mCursorAdapter.changeCursor(null);
    }

    private void enterDir(String path) {
        String bduss = AccountUtils.getInstance().getBduss();
        // The loader id is the category when positive, otherwise the lower-cased path's hashCode,
        // so "/Docs" and "/docs" share a loader. destroyLoaderAndCursor and onLoadFinished compute
        // the same value.
        int id = mCategory > 0 ? mCategory : path.toLowerCase().hashCode();
        Bundle args = new Bundle();
        if (mCategory > 0) {
            args.putParcelable(EXTRA_URI,
                    CloudUris.buildCategoryUri(mCategory, bduss));
        } else {
            // The Uri needs a trailing slash: "" becomes "/" and "/docs" becomes "/docs/", while
            // mCurrentPath keeps the form without it.
            String dirPath = path;
            if (TextUtils.isEmpty(dirPath)) {
                dirPath = "/";
            }
            if (!dirPath.endsWith("/")) {
                dirPath += "/";
            }
            args.putParcelable(EXTRA_URI,
                    CloudUris.buildDirUri(dirPath, bduss));
        }
        // The title listener is called only when the host activity implements
        // OnTitleChangedListener, the path is non-empty and a listener was set through
        // setmOnTitleChangedListener. It receives NetDiskUtils.getDisplayName(path).
        if (getActivity() instanceof OnTitleChangedListener) {
            String title = "";
            if (!TextUtils.isEmpty(path)) {
                title = getResources().getString(R.string.category_netdisk);
                if (!isRootDir(path)) {
                    title = PathUtils.getDirName(path);
                }
                if (getmOnTitleChangedListener() != null) {
                    getmOnTitleChangedListener().onTitleChanged(NetDiskUtils.getDisplayName(path));
                }
            }
        }
        // initLoader reuses any existing loader with this id and redelivers its last cursor. Going
        // back to a parent whose loader was never destroyed therefore shows its rows without
        // calling onCreateLoader.
        getLoaderManager().initLoader(id, args, this);
    }
    
    /**
     * Called by the host. It first destroys the current folder's loader, so a later visit reloads
     * it. It then either finishes the activity at the top level or restores the parent path with
     * the choice cleared.
     */
    public void onBackPressed() {
        destroyLoaderAndCursor();
        if (historyPath.size() <= 0) {
            getActivity().finish();
        } else {
            setConfirmButton(false);
            mListView.clearChoices();
            mChoosenPosition = -1;
            mCurrentPath = historyPath.pop();
            enterDir(mCurrentPath);
        }
    }
    
    /**
     * Must run while mCurrentPath still names the folder being left, because the id is recomputed
     * from it.
     */
    private void destroyLoaderAndCursor() {
        int id = mCategory > 0 ? mCategory : mCurrentPath.toLowerCase()
                .hashCode();
        getLoaderManager().destroyLoader(id);
        NetdiskLog.d(TAG, "destroyLoaderAndCursor:" + id);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                getActivity().finish();
                break;
            case R.id.ok:
                // The chosen row is read back from the adapter by its saved position.
                if (mChoosenPosition >= 0) {
                    Cursor cursor = (Cursor) mCursorAdapter.getItem(mChoosenPosition);
                    Intent intent = getActivity().getIntent();
                    if (intent != null) {
                        // A missing EXTRA_TYPE gives -1, which leads to opening the file.
                        int type = intent.getIntExtra(EXTRA_TYPE, -1);
                        if (type == GET_SHARE_LINK) {
                            getSharedLink(cursor);
                        } else {
                            openIntentActivity(cursor);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /*
     * 回应OPENFILEDIALOG所发起的startActivityForResult
     * @see android.support.v4.app.Fragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the OpenFileDialog request is forwarded: its data Uri goes into a
        // fresh intent as the activity result and the activity closes. Any other result leaves the
        // browser open.
        if (requestCode == RESULT_CODE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.setData(data.getData());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Shows a loading dialog that cannot be cancelled and reads the name, size and server path by
     * column name. It then asks ShareLinkGeter for a link, passing ShareLinkCallback everything
     * needed to finish the share, including the dialog.
     */
    public void getSharedLink(Cursor cursor) {
        Dialog dialog = LoadingDialog.show(mContext, R.string.wx_share_loading);
        dialog.setCancelable(false);
        dialog.show();
        String fileName = cursor.getString(cursor
                .getColumnIndex("file_name"));
        final long fileSize = cursor
                .getLong(cursor
                        .getColumnIndex("file_size"));
        final String path = cursor.getString(cursor
                .getColumnIndex("server_path"));
        // Handed to the callback as title and type: the server path and the file name.
        final String title = path;
        final String fullPath = PathUtils.buildFullPath(path, fileName);
        final Intent data = new Intent();
        final String type = fileName;
        ShareLinkGeter.getInstance().fetchShareLink(path,
                new ShareLinkCallback(this, data, fullPath, dialog, type, fileSize, title));

    }

    /**
     * Picks an icon resource from type and text. If its drawable exists, it is cast to
     * BitmapDrawable and passed positionally to the other overload, where text becomes the cache
     * key and fullPath the title. Otherwise the share goes out without an icon, with fullPath as
     * the title.
     */
    void shareLink(String type, long fileSize, String url,
            String text, String title, String fullPath) {
        int picsource = PathUtils.getIconResId(type, false, text, 0);
        NetdiskLog.d(TAG, "fullpath:" + text + ":icon:" + picsource);
        Drawable drawable = getResources().getDrawable(picsource);
        if (null != drawable) {
            shareLink(type, fileSize, url, text, fullPath,
                    ((BitmapDrawable) drawable).getBitmap());
        } else {
            shareData(type, fileSize, url, fullPath);
        }
    }

    void shareLink(String type, long fileSize, String url,
            String fullPath, String title, Bitmap bitmap) {
        // The bitmap is cached under this overload's fullPath argument before the share goes out.
        WeChatShare.getInstance().cacheBitmap(fullPath, bitmap);
        shareData(type, fileSize, url, title);
    }


    private void shareData(String type, long fileSize, String url, String title) {
        // The description puts the type string on one line and
        // NetDiskUtils.formatFileSize(fileSize) on the next.
        String text = type + "\n" + NetDiskUtils.formatFileSize(fileSize);
        // The calling intent's extras go to WeChatShare together with url, title, an empty string
        // and the description; the activity then finishes.
        WeChatShare.getInstance().shareLink(getActivity().getIntent().getExtras(), url, title, "",
                text);
        getActivity().finish();
    }

    public void openIntentActivity(Cursor file) {
        String fileName = file.getString(file
                .getColumnIndex("file_name"));
        String trueMd5 = file
                .getString(file
                        .getColumnIndex("file_true_md5"));
        String localPath = file
                .getString(file
                        .getColumnIndex("local_path"));
        long mtime = file
                .getLong(file
                        .getColumnIndex("local_last_modify_time"));
        long fileSize = file
                .getLong(file
                        .getColumnIndex("file_size"));
        String serverPath = file
                .getString(file
                        .getColumnIndex("server_path"));
        // Column 8 is read by position from the projection and sent as "lmtime", separately from
        // local_last_modify_time, which is sent as "lastModifyTime".
        long lmtime = file.getLong(8);
        String path = PathUtils.buildFullPath(serverPath, fileName);
        Intent intent = new Intent(getActivity().getApplicationContext(),
                OpenFileDialog.class);
        intent.putExtra("filename", fileName);
        intent.putExtra("filepath", path);
        intent.putExtra("md5", trueMd5);
        intent.putExtra("filesize", fileSize);
        intent.putExtra("localpath", localPath);
        intent.putExtra("lastModifyTime", mtime);
        intent.putExtra("lmtime", lmtime);
        intent.putExtra("isFromThirdApp", true);
        // The chosen result returns to onActivityResult under RESULT_CODE.
        startActivityForResult(intent, RESULT_CODE);
    }

    public OnTitleChangedListener getmOnTitleChangedListener() {
        return mOnTitleChangedListener;
    }

    public void setmOnTitleChangedListener(
            OnTitleChangedListener mOnTitleChangedListener) {
        this.mOnTitleChangedListener = mOnTitleChangedListener;
    }
}
