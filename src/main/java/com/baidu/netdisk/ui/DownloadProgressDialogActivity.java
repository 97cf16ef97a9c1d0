/*
 * Shows a dialog-style screen with a spinning icon while a video plugin is fetched, and opens a
 * file once its details load. The intent's data URI and a flag are read in initParam. Plugin
 * progress, install, success and close broadcasts go to a DownloadProgressReceiver bound to this
 * activity. When the cursor loader for the URI delivers, the first row is either played as video
 * or opened, then the activity finishes.
 */
package com.baidu.netdisk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

public class DownloadProgressDialogActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "DownloadProgressDialogActivity";

    Uri mUri;
    TextView mTitleTextView;
    TextView mContentTextView;
    private ImageView mImageView;
    private Animation mAnimationRotate;
    /**
     * Set from the intent extra in initParam (default false); onLoadFinished uses it to choose
     * between playing the video and the generic open path.
     */
    private boolean mIsFromTransferlistActivity = false;

    /**
     * Built once with the activity, so the instance registered in initListener is the same one
     * onDestroy unregisters.
     */
    private BroadcastReceiver mBroadcastReceiver = new DownloadProgressReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mBroadcastReceiver);
        // Destroying loader 0 stops any later onLoadFinished callback from reaching a finished
        // activity.
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    protected int getLayoutId() {
        // The layout is set directly in initView instead.
        return 0;
    }

    @Override
    protected void initView(Context context) {
        setContentView(R.layout.activity_video_plugin_download_dialog);

        mTitleTextView = (TextView) findViewById(android.R.id.text1);
        mContentTextView = (TextView) findViewById(android.R.id.text2);
        mImageView = (ImageView) findViewById(android.R.id.icon);

        // 加载动画
        mAnimationRotate = AnimationUtils.loadAnimation(context, R.anim.my_rotate_animation);
        // 使用ImageView显示动画
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at constant speed with no easing at the start
        // or end of each turn.
        mAnimationRotate.setInterpolator(lin);
        mImageView.startAnimation(mAnimationRotate);
    }

    @Override
    protected void initParam(Context context) {
        mUri = getIntent().getData();
        // Uses the same extra key that showDownloadingVideoPluginDialog writes.
        mIsFromTransferlistActivity = getIntent().getBooleanExtra("video_player_from_transfer_list", false);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        String packageName = getPackageName();
        // Each action is prefixed with the package name, so senders must build identical strings.
        intentFilter.addAction(packageName + ".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS");
        intentFilter.addAction(packageName + ".ACTION_PLUGIN_VIDEO_START_INSTALL");
        intentFilter.addAction(packageName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS");
        intentFilter.addAction(packageName + ".ACTION_PLUGIN_VIDEO_CLOSE");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mBroadcastReceiver, intentFilter);
        NetdiskLog.d(TAG, "registerReceiver");
    }

    public static void showDownloadingVideoPluginDialog(Context context, Uri uri, boolean isCalledByTransferActivity) {
        // FLAG_ACTIVITY_NEW_TASK is required because the given context need not be an Activity.
        context.startActivity(new Intent(context, DownloadProgressDialogActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(uri)
                .putExtra("video_player_from_transfer_list", isCalledByTransferActivity));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort order, so the loader returns every row the URI matches with the
        // contract's projection.
        return new CursorLoader(getApplicationContext(), mUri, FileSystemContract.Query.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor closes the dialog without opening anything.
        if (data == null) {
            this.finish();
            return;
        }
        // Only the first row is used; an empty cursor or a destroying activity skips opening, but
        // the cursor is still closed and the activity still finishes.
        if (data.moveToFirst() && false == isDestroying()) {
            if (mIsFromTransferlistActivity) {
                OpenFileHelper.getInstance().playVideoFromCursorChecked(data, this, true);
            } else {
                OpenFileHelper.getInstance().openFromCursor(data, DownloadProgressDialogActivity.this);
            }
        }
        // The cursor is closed as soon as the helper call returns.
        data.close();
        this.finish();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
