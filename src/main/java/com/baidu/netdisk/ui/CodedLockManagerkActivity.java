/*
 * Runs a four-digit lock-code entry screen in one of three modes, chosen by the SET_CODEDLOCK_TYPE
 * extra. Set mode asks for a new code twice and compares the entries; close mode checks the stored
 * code; reset mode checks the old code and then sets a new one twice. Keys from NumericKeyboard
 * feed NumericEditText, whose finish callback reaches handleInputFinish, which dispatches on
 * mActivityType; mResetType tracks which reset step is active. Wrong codes count down static retry
 * counters, and when a counter runs out the lock is disabled and the user is logged out. On
 * success the code is saved or the lock disabled through AccountUtils, and the screen closes with
 * a slide-out.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.widget.NumericEditText;
import com.baidu.netdisk.ui.widget.NumericEditText.OnNumericEditTextListener;
import com.baidu.netdisk.ui.widget.NumericKeyboard;
import com.baidu.netdisk.ui.widget.NumericKeyboard.OnNumericKeyboardListener;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

public class CodedLockManagerkActivity extends BaseActivity implements OnNumericEditTextListener, OnNumericKeyboardListener, OnFilePickActivityTitleListener{

	private final String TAG = "CodedLockManagerkActivity";
	/**
	 * These mode values are read from SET_CODEDLOCK_TYPE. TYPE_RESET_CHECK and TYPE_RESET_CHANGE
	 * are the two steps of reset mode, kept in mResetType.
	 */
	public static final int CODEDLOCK_MANAGER_TYPE_RESET = 0;
	public static final int CODEDLOCK_MANAGER_TYPE_INIT = 1;
	public static final int CODEDLOCK_MANAGER_TYPE_CLOSE = 2;
	public static final int TYPE_RESET_CHECK = 3;
	public static final int TYPE_RESET_CHANGE = 4;
	public static final String SET_CODEDLOCK_TYPE = "SetCodedLockType";
	
	/**
	 * The counters are static, so the remaining attempts survive closing and reopening this screen
	 * until initTimes sets them back to 4. The reset counter is used only in reset mode, and the
	 * close counter only in close mode.
	 */
	private static int mRetryTimesResetLock = 4;
	private static int mRetryTimesCloseLock = 4;
	
	//标题栏管理类
	private CommonTitleBarHelper mTitleManager;
	
	//提示TextView
	private TextView mPrompt;
	private TextView mErrorPrompt;
	private TextView mExplainPrompt;
	private Button mBtnforget;
	
    private NumericEditText mNumericEditText;
    
    //第一次输入的密码
	private String mCodeLock = "";
	
	//数字键盘对象
	private NumericKeyboard mKeyboard;
	
	private RelativeLayout mInputRl;
	
	/**
	 * Fixed in onCreate. mResetType matters only in reset mode, where it moves from
	 * TYPE_RESET_CHECK to TYPE_RESET_CHANGE once the old code has been verified.
	 */
	private int mActivityType;
	private int mResetType;
	
	private Context mContext;
	private Activity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		mActivity = this;
		// The intent must carry an extras bundle holding this int. Reset mode always begins at its
		// check step.
		mActivityType = getIntent().getExtras().getInt(SET_CODEDLOCK_TYPE);
		if(mActivityType == CODEDLOCK_MANAGER_TYPE_RESET) {
			mResetType = TYPE_RESET_CHECK;
		}
		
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
		return R.layout.ac_set_coded_lock;
	}

	@Override
	protected void initView(Context context) {
		mBtnforget = (Button)findViewById(R.id.title_btn_forget);
		mPrompt = (TextView) findViewById(R.id.set_coded_lock_prompt);
		mErrorPrompt = (TextView) findViewById(R.id.set_codedlock_tv_prompt_error);
		mExplainPrompt = (TextView) findViewById(R.id.set_codedlock_tv_prompt_explain);
		mInputRl = (RelativeLayout) findViewById(R.id.set_coded_lock_rl);
		// Slides the input area in from the left when the screen opens.
		startmInputAnimation(mInputRl, this);
	}

	@Override
	protected void initParam(Context context) {
		// settitleBar
		if(mTitleManager == null) {
			mTitleManager = new CommonTitleBarHelper(this);
		}
		initTitle(mActivityType);
		mTitleManager.setOnFilePickActivityTitleListener(this);
		mTitleManager.change2UnspinnerMode();
		
		if (mKeyboard == null) {
			mKeyboard = new NumericKeyboard(this);
		}
		mKeyboard.setOnNumericKeyboardListener(this);
		
		initmNumericEditText();
		
		new CodedLockManagerAnimation(this);
		
		NetdiskLog.d(TAG, "mErrorPrompt.isShown():" + mErrorPrompt.isShown() + ":mRetryTimesResetLock:" 
				+ mRetryTimesResetLock + "::mRetryTimesCloseLock:" + mRetryTimesCloseLock);	
		
		// Reopening after failed attempts brings the warning back, showing counter + 1, the number
		// displayed before the last decrement. For example, one wrong code leaves the counter at
		// 3, so 4 is shown again.
		if(!mErrorPrompt.isShown()) {
			if(mActivityType == CODEDLOCK_MANAGER_TYPE_RESET && mRetryTimesResetLock < 4) {
				mErrorPrompt.setVisibility(View.VISIBLE);
				String str = String.format(getResources().getString(R.string.verify_codedlock_tv_prompt_retry_times),
						mRetryTimesResetLock + 1);
				mErrorPrompt.setText(str);
			} else if(mActivityType == CODEDLOCK_MANAGER_TYPE_CLOSE && mRetryTimesCloseLock < 4) {
				mErrorPrompt.setVisibility(View.VISIBLE);
				String str = String.format(getResources().getString(R.string.verify_codedlock_tv_prompt_retry_times),
						mRetryTimesCloseLock + 1);
				mErrorPrompt.setText(str);
			}
		}
	}
	
	private void initTitle(int type) {
		switch(type) {
			case CODEDLOCK_MANAGER_TYPE_INIT:
				mTitleManager.setAlbumText(getString(R.string.set_coded_lock_title));
				// Setting a first code has no forgotten-code option, so the forget button is
				// hidden and the explanation text is shown instead.
				mBtnforget.setVisibility(View.GONE);
				mExplainPrompt.setVisibility(View.VISIBLE);
				setTitle(R.string.set_coded_lock_title);
				break;
			case CODEDLOCK_MANAGER_TYPE_CLOSE:
				mTitleManager.setAlbumText(getString(R.string.coded_lock_title_close));
				setTitle(R.string.coded_lock_title_close);
				break;
			case CODEDLOCK_MANAGER_TYPE_RESET:
				mTitleManager.setAlbumText(getString(R.string.codedlock_reset_tv_prompt_reset));
				mPrompt.setText(R.string.codedlock_reset_tv_prompt_old);
				setTitle(R.string.codedlock_reset_tv_prompt_reset);
				break;
		}
	}
	
	private void initmNumericEditText() {
		// initmNumericEditText
        if(mNumericEditText == null) {
        	mNumericEditText = new NumericEditText(this);
        	mNumericEditText.setOnNumericEditTextListener(this);
        }
	}
	
	@Override
	protected Handler initHandler() {
		return null;
	}

	@Override
	protected void initListener(Context context) {
		
	}
	
	@Override
	public void onBackClick() {
		finish();
		// Every exit path in this screen ends here, so the same exit transition always plays.
		overridePendingTransition(R.anim.appear_prompt, R.anim.push_bottom_out);
	}
	
	@Override
	public void onSelectAllBtnClick() {
		
	}

	@Override
	public void onNumericClick(int keyCode) {
		// Any new digit hides the error left over from the previous attempt.
		mErrorPrompt.setVisibility(View.GONE);
		NetdiskLog.d(TAG, "onNumericClick:");
		mNumericEditText.onNumericClick(keyCode);
	}

	@Override
	public void onDeleteClick() {
		NetdiskLog.d(TAG, "onDeleteClick:");
		mNumericEditText.onDeleteClick();
	}

	@Override
	public void onCancleClick() {
		NetdiskLog.d(TAG, "onCancleClick:");
		onBackClick();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (event.getKeyCode()) {
		// 监测到返回键，手动退出当前Activity
		case KeyEvent.KEYCODE_BACK:
			// Back is sent through onBackClick so it uses the same slide-out as the other exits.
			onBackClick();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onNumericEditTextFinish(String text) {
		NetdiskLog.d(TAG, "onNumericEditTextFinish:");
		handleInputFinish(text);
	}
	
	/**
	 * 录入4位数字后的处理
	 * @param input
	 */
	private void handleInputFinish(String input) {
		NetdiskLog.d(TAG, "handleInputFinish:");
		
		// Only complete four-digit codes are handled; shorter strings are ignored.
		if(input.length() == 4) {
			switch(mActivityType) {
			case CODEDLOCK_MANAGER_TYPE_RESET:
				handleCodedLockReset(input, CODEDLOCK_MANAGER_TYPE_RESET);
				break;
			case CODEDLOCK_MANAGER_TYPE_INIT:
				handleCodedLockInit(input, CODEDLOCK_MANAGER_TYPE_INIT);
				break;
			case CODEDLOCK_MANAGER_TYPE_CLOSE:
				handleCodedLockClose(input, CODEDLOCK_MANAGER_TYPE_CLOSE);
				break;
			}
		}
	}
	
	private void handleCodedLockInit(String input, int type) {
		// An empty mCodeLock means this is the first of the two entries. The code is stored, and
		// the page moves on to the confirm prompt with a forward slide.
		if (mCodeLock != null && mCodeLock.equals("")) {
			mCodeLock = input;
			changePage(input);
			showAnimation(mInputRl, this, false);
		} else if (mCodeLock.equals(input)) {
			if(type == CODEDLOCK_MANAGER_TYPE_RESET) {
				ToastUtils.showLongToast(this, R.string.codedlock_reset_success);
			} else{
				NetdiskStatisticsLog.countEvent("open_code_lock");
				ToastUtils.showLongToast(this, R.string.set_coded_lock_success);
				HandlerBroadcaster.broadcastWithData(5001, 0, 0, null, null);
			}
			AccountUtils.getInstance().setLockPassword(input);
			onBackClick();
		} else {
			// On a mismatch the stored first entry is dropped, so setup starts over. The prompt
			// that changePage sets is replaced at the end with the first-entry text for the
			// current mode.
			mCodeLock = "";
			changePage(input);
			showAnimation(mInputRl, this, true);
			mNumericEditText.clearText();
			mErrorPrompt.setVisibility(View.VISIBLE);
			if(mExplainPrompt.isShown()) {
				mExplainPrompt.setVisibility(View.GONE);
			}
			mErrorPrompt.setText(R.string.codedlock_tv_atypism);
			mPrompt.setText(type == CODEDLOCK_MANAGER_TYPE_RESET
					? R.string.codedlock_reset_tv_prompt_new : R.string.codedlock_tv_prompt_set);
		}
	}
	
	private void handleCodedLockInitSuccess(String input) {
		ToastUtils.showLongToast(this, R.string.set_coded_lock_success);
		initTimes();
		AccountUtils.getInstance().setLockPassword(input);
		onBackClick();
	}
	
	private void handleCodedLockReset(String input, int type) {
		// Before the old code is verified, input goes through the verification path. After that,
		// it goes through the two-entry set flow with the reset type.
		switch(mResetType) {
		case TYPE_RESET_CHANGE:
			mBtnforget.setVisibility(View.GONE);
			handleCodedLockInit(input, type);
			break;
		default:
			handleCodedLockClose(input, type);
			break;
		}
	}
	
	/**
	 * 关闭程序锁的输入完成后的处理
	 * @param input
	 */
	private void handleCodedLockClose(String input, int type) {
		mErrorPrompt.setVisibility(View.GONE);
		// When no uid is stored, the input is ignored entirely and the field is not cleared.
		if (!TextUtils.isEmpty(AccountUtils.getInstance().getUid())) {
			if (AccountUtils.getInstance().checkPassword(String.valueOf(input))) {
				//如果是重置操作
				if(type == CODEDLOCK_MANAGER_TYPE_RESET) {
					// The old code was verified in reset mode, so the screen stays open, switches
					// to TYPE_RESET_CHANGE and asks for the new code.
					mPrompt.setText(R.string.codedlock_reset_tv_prompt_new);
					mErrorPrompt.setVisibility(View.GONE);
					mResetType = TYPE_RESET_CHANGE;
					mNumericEditText.clearText();
					startmInputAnimation(mInputRl, this);
				} else {
					NetdiskStatisticsLog.countEvent("close_code_lock");
					ToastUtils.showLongToast(this, R.string.coded_lock_title_closed);
					// Only close mode disables the lock and broadcasts the change.
					if(mActivityType == CODEDLOCK_MANAGER_TYPE_CLOSE) {
						AccountUtils.getInstance().setLockPasswordEnabled(false);
						HandlerBroadcaster.broadcastWithData(1095, 0, 0, null, null);
						HandlerBroadcaster.broadcastWithData(5001, 0, 0, null, null);
					}
					onBackClick();
				}
				// Any correct code sets both retry counters back to 4.
				initTimes();
			} else {
				if(type == CODEDLOCK_MANAGER_TYPE_RESET) {
					// Trace starting from 4: wrong entries one to four show 4, 3, 2 and 1 and
					// decrement the counter each time, and the fourth also shows the last-warning
					// dialog at 1. The fifth finds 0, disables the lock and logs out.
					if(mRetryTimesResetLock == 1) {
						new DialogBuilder().showSimpleDialog(this, getString(R.string.alert_title), 
								getString(R.string.verify_codedlock_tv_prompt_last_warning), 
								getString(R.string.button_iknow));
					}
					if(mRetryTimesResetLock == 0) {
						// Leaves through forgetPassword and returns early, so the prompt refresh
						// and decrement below never run at zero.
						forgetPassword();
						onBackClick();
						return;
					}
				} else {
					if(mRetryTimesCloseLock == 1) {
						new DialogBuilder().showSimpleDialog(this, getString(R.string.alert_title), 
								getString(R.string.verify_codedlock_tv_prompt_last_warning), 
								getString(R.string.button_iknow));
					}
					if(mRetryTimesCloseLock == 0) {
						forgetPassword();
						onBackClick();
						return;
					}
				}
				freshPrompt(mActivityType);
				showAnimation(mInputRl, this, true);
				mNumericEditText.clearText();
				mErrorPrompt.setVisibility(View.VISIBLE);
				// Called after the zero check, so the number shown is the counter's value before
				// it is decremented.
				freshErrorPrompt();
			}
		}
	}
	
	/**
	 * 程序锁模式改变时，需要更改提示栏的文字
	 */
	private void changePage(String str) {
		// Clears the typed digits before the next prompt is shown.
		mNumericEditText.clearText();
		freshPrompt(mActivityType);
	}
	
	/**
	 * 根据当前程序锁模式，刷新提示文字
	 * @param type
	 */
	private void freshPrompt(int type) {
		// The text depends on mActivityType and, in reset mode, on whether the old code has been
		// verified yet.
		switch(mActivityType) {
		case CODEDLOCK_MANAGER_TYPE_INIT:
			mPrompt.setText(R.string.codedlock_tv_prompt_set_again);
			break;
		case CODEDLOCK_MANAGER_TYPE_CLOSE:
			mPrompt.setText(R.string.verify_codedlock_tv_prompt_retry);
			break;
		case CODEDLOCK_MANAGER_TYPE_RESET:
			if(mResetType == TYPE_RESET_CHECK) {
				mPrompt.setText(R.string.verify_codedlock_tv_prompt_retry);
			} else {
				mPrompt.setText(R.string.codedlock_reset_tv_prompt_new_again);
			}
		}
	}
	
	private void freshErrorPrompt() {
		String str = "";
		switch(mActivityType) {
		case CODEDLOCK_MANAGER_TYPE_CLOSE:
			str = String.format(getResources().getString(R.string.verify_codedlock_tv_prompt_retry_times),
					mRetryTimesCloseLock);
			mRetryTimesCloseLock--;
			break;
		case CODEDLOCK_MANAGER_TYPE_RESET:
			str = String.format(getResources().getString(R.string.verify_codedlock_tv_prompt_retry_times),
					mRetryTimesResetLock);
			mRetryTimesResetLock--;
			break;
		}
		mErrorPrompt.setText(str);
		
		NetdiskLog.d(TAG, "mRetryTimesCloseLock::" + mRetryTimesCloseLock);
	}
	
	/**
	 * A shake marks a wrong or mismatched code; the left slide marks a move to the next step.
	 */
	public static void showAnimation(RelativeLayout rl, Context context, boolean isError) {
		if(isError) {
			startmInputShakeAnimation(rl, context);
		} else {
			startmInputAnimation(rl, context);
		}
	}
	
	public static void startmInputAnimation(RelativeLayout rl, Context context) {
		Animation in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		rl.startAnimation(in);
	}
	
	private static void startmInputShakeAnimation(RelativeLayout rl, Context context) {
		Animation in = AnimationUtils.loadAnimation(context, R.anim.shake);
		rl.startAnimation(in);
	}
	
	public void onForgetClick(View view) {
		NetdiskLog.d(TAG, "onForgetClick:");
		// Hands the confirmation dialog to VerifyCodedLockActivity's helper, passing this activity
		// and its context.
		VerifyCodedLockActivity.showTowButtonDialog(mActivity, mContext, R.string.alert_title, 
				R.string.verify_codedlock_prompt_forget_warning, R.string.continuation);
	}
	
	/**
	 * Reached when retries run out. Both counters are reset first, so the next visit starts with
	 * full attempts, and then the lock is disabled and the user is logged out.
	 */
	private void forgetPassword() {
		//重置剩余次数
		initTimes();
		AccountUtils.getInstance().setLockPasswordEnabled(false);
        NetDiskUtils.logout((Context) this, true);
	}
	
	public static void initTimes() {
		mRetryTimesResetLock = 4;
		mRetryTimesCloseLock = 4;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 忽略长按菜单键产生的重复事件
		if (event.getRepeatCount() > 0) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
