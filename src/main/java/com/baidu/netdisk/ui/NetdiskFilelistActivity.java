/*
 * Activity that shows the netdisk file list and lets a FileListFragment from its layout drive the
 * title bar and back navigation. It closes at once, with a toast, when no account is logged in.
 * When started with the boolean extra read in initParam and
 * VerifyCodedLockActivity.isShowForgetButton() is true, it also finishes as soon as it stops.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.ui.widget.FileListFragment;
import com.baidu.netdisk.ui.widget.OnTitleChangedListener;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

public class NetdiskFilelistActivity extends BaseActivity implements OnTitleChangedListener {

    private static final String TAG = "NetdiskFilelistActivity";
    private CommonTitleBarHelper mTitleManager;
    FileListFragment mListFragment;
    private boolean mIsComeWX = false;

    @Override
    protected int getLayoutId() {
        return R.layout.netdisk_filelist_activity;
    }

    @Override
    protected void initView(Context context) {
    }

    @Override
    protected void initParam(Context context) {
        // Created only once, so repeated initParam calls reuse the same title bar helper.
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        // The fragment comes from the layout rather than a transaction, so it must exist in
        // netdisk_filelist_activity under list_layout for the calls below.
        mListFragment = (FileListFragment) getSupportFragmentManager().findFragmentById(R.id.list_layout);

        mTitleManager.setAlbumText(getResources().getString(R.string.category_netdisk));
        mTitleManager.setOnFilePickActivityTitleListener(new FilePickTitleListener(this));
        mTitleManager.change2UnspinnerMode();

        // Registering this activity lets the fragment push folder titles through onTitleChanged
        // into the title bar.
        mListFragment.setmOnTitleChangedListener(this);

        if (getIntent() != null) {
            mIsComeWX = getIntent().getBooleanExtra("om.baidu.netdisk.FROM_WX", false);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity only leaves when the fragment itself
        // handles that.
        mListFragment.onBackPressed();
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NetdiskLog.debug(TAG, "onCreate::");
        super.onCreate(savedInstanceState);
        // finish() does not return early, so the statistics record below still runs for a
        // logged-out launch.
        if (!AccountUtils.getInstance().isLogin()) {
            ToastUtils.show(this, R.string.account_error_toast);
            finish();
        }

        NetdiskStatisticsLog.record("call_from_other");
    }

    @Override
    protected void onResume() {
        NetdiskLog.debug(TAG, "onResume::");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        NetdiskLog.debug(TAG, "onDestroy::");
        super.onDestroy();
    }

    @Override
    public void onTitleChanged(String title) {
        mTitleManager.setAlbumText(title);
    }

    @Override
    protected void onStop() {
        NetdiskLog.debug(TAG, "onStop::");
        super.onStop();
        if (mIsComeWX && VerifyCodedLockActivity.isShowForgetButton()) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        NetdiskLog.debug(TAG, "onRestart::");
        super.onRestart();
    }
}
