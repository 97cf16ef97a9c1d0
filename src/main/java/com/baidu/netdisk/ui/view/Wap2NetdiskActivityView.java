/*
 * Opens a shared link received as the intent's Uri. If no user is logged in, it hands the Uri to
 * the login screen and finishes. Otherwise it reports the Uri, sets up the title bar, and lets
 * Wap2NetdiskPresenter parse the intent. Through IWap2NetdiskView, showData builds the page's
 * fragments from a Wap2NetdiskInfo and closeView finishes the activity. Activity results are
 * forwarded to the copy fragment when it is present.
 */
package com.baidu.netdisk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.ui.Navigate;
import com.baidu.netdisk.ui.presenter.Wap2NetdiskInfo;
import com.baidu.netdisk.ui.presenter.Wap2NetdiskPresenter;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk_ss.R;

public class Wap2NetdiskActivityView extends BaseActivity implements IWap2NetdiskView, Wap2NetdiskConstant, OnFilePickActivityTitleListener {

	private static final String TAG = "Wap2NetdiskActivityView";

	private Wap2NetdiskPresenter mPresenter;

	private CommonTitleBarHelper mTitleManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetdiskLog.d(TAG, "taskId = " + getTaskId());
	}

	@Override
	protected void initParam(Context context) {

	}

	@Override
	protected Handler initHandler() {
		// No Handler is supplied to the base activity.
		return null;
	}

	@Override
	protected void initListener(Context context) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_wap_2_netdisk_activity;
	}

	@Override
	protected void initView(Context context) {
		// 用户未登录，带上当前的访问链接跳转到登录页面
		if (! AccountUtils.getInstance().isLogin()) {

			// The intent's Uri goes along to login, and the early return skips the title bar and
			// presenter setup for this finishing activity.
			closeApplication();
			Navigate.startFromTransferForLogin(this, getIntent().getData());
			this.finish();
			return;
		}

        // The intent must carry data here, since toString is called on it.
        NetdiskStatisticsLog.reportReserved1(getIntent().getData().toString());
		// The title helper is created only once, even if initView runs again.
		if (null == mTitleManager) {
			mTitleManager = new CommonTitleBarHelper(this);
		}
		mTitleManager.setOnFilePickActivityTitleListener(this);
		mTitleManager.change2UnspinnerMode();

		mPresenter = new Wap2NetdiskPresenter(this);
		mPresenter.parseIntent(getIntent());



	}


	@Override
	public void showError(String error) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onBackClick() {
		onBackPressed();
	}

	@Override
	public void onSelectAllBtnClick() {

	}

	@Override
	public void showData(Wap2NetdiskInfo wap2NetdiskInfo) {
		// The info fragment is always added. Type 1 adds the copy fragment, type 2 adds the simple
		// copy fragment, and any other type shows only the info fragment; a single commit applies
		// them together.
		CopyFileInfoFragmentView fragment = CopyFileInfoFragmentView.newInstance(wap2NetdiskInfo.paths, wap2NetdiskInfo.uk, wap2NetdiskInfo.shareId);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.infoContainer, fragment, "CopyFileInfoFragmentView");
		if (wap2NetdiskInfo.type == 1) {
			mTitleManager.setAlbumText(R.string.save_to_netdisk);
			// 文件拷贝
			CopyByUserFragmentView copyFragment = CopyByUserFragmentView.newInstance(wap2NetdiskInfo.paths, wap2NetdiskInfo.uk, wap2NetdiskInfo.shareId);
			transaction.add(R.id.bottomContainer, copyFragment, "CopyByUserFragmentView");
		} else if (wap2NetdiskInfo.type == 2) {
			mTitleManager.setAlbumText(R.string.play_video);
			// 视频播放
			SimpleCopyByUserFragmentView  simpleCopyFragment = SimpleCopyByUserFragmentView.newInstance(wap2NetdiskInfo.paths, wap2NetdiskInfo.uk, wap2NetdiskInfo.shareId);
			transaction.add(R.id.bottomContainer, simpleCopyFragment, "SimpleCopyByUserFragmentView");
		}
		transaction.commit();
	}

	@Override
	public void closeView() {
		finish();
	}


	/**
	 * The Uri becomes the intent data that initView and the presenter read.
	 */
	public static void startWap2NetdiskAcitivity(Activity activity, Uri data) {
		Intent intent = new Intent(activity, Wap2NetdiskActivityView.class);
		intent.setData(data);
		activity.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the fragment tagged CopyByUserFragmentView, which is added for type 1, receives
		// forwarded results; other types forward nothing.
		Fragment byTag = getSupportFragmentManager().findFragmentByTag("CopyByUserFragmentView");
		if (byTag != null) {
			byTag.onActivityResult(requestCode, resultCode, data);
		}
	}


}
