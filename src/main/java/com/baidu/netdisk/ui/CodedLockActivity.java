/*
 * Entry screen for the numeric app lock. It sets the shared title bar to its no-spinner mode, and
 * its two click handlers open CodedLockManagerkActivity with the mode in the SET_CODEDLOCK_TYPE
 * extra. onCodedLockSwitchClick opens it to turn the lock off, and onCodedLockResetClicked opens
 * it to change the code. The title bar's back action simply finishes this screen.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk_ss.R;

/**
 * 设置密码程序锁的Activity
 */
public class CodedLockActivity extends BaseActivity implements OnFilePickActivityTitleListener{
	private final String TAG = "CodedLockActivity";
	
	//顶部标题栏管理类
	private CommonTitleBarHelper mTitleManager;
	// handler
	private CodedLockHandler mMsgHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate because window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_coded_lock;
	}

	@Override
	protected void initView(Context context) {
	}

	@Override
	protected void initParam(Context context) {
		// settitleBar
		if(mTitleManager == null) {
			mTitleManager = new CommonTitleBarHelper(this);
		}
		mTitleManager.setAlbumText(getString(R.string.set_coded_lock));
		mTitleManager.setOnFilePickActivityTitleListener(this);
		mTitleManager.change2UnspinnerMode();
		
	}
	
	
	@Override
	protected Handler initHandler() {
		mMsgHandler = new CodedLockHandler(this);
		return mMsgHandler;
	}

	@Override
	protected void initListener(Context context) {
		
	}
	
	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onSelectAllBtnClick() {
		
	}
	
	public void onCodedLockSwitchClick(View view) {
		// Close mode makes the manager check the current code before it turns the lock off.
		startActivity(new Intent(this, CodedLockManagerkActivity.class).putExtra(CodedLockManagerkActivity.SET_CODEDLOCK_TYPE, CodedLockManagerkActivity.CODEDLOCK_MANAGER_TYPE_CLOSE));
	}
	
	public void onCodedLockResetClicked(View view) {
		// Reset mode starts the manager at its check-old-code step, before it asks for a new code.
		startActivity(new Intent(this, CodedLockManagerkActivity.class).putExtra(CodedLockManagerkActivity.SET_CODEDLOCK_TYPE, CodedLockManagerkActivity.CODEDLOCK_MANAGER_TYPE_RESET));
	}
}
