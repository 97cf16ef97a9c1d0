/*
 * Full-screen lock screen that checks a numeric lock password typed on a custom keyboard. Key
 * presses go from NumericKeyboard to this activity and on to NumericEditText, whose finish
 * callback hands the text to handleInputFinish to check against AccountUtils. A correct code
 * resets the static retry counter and closes the screen. Wrong codes count down, and running out
 * disables the lock and logs the user out. Back and cancel only send the task to the background,
 * so neither of them closes this screen.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

public class VerifyCodedLockActivity extends BaseActivity implements
		OnNumericEditTextListener, OnNumericKeyboardListener {

	private static final String TAG = "VerifyCodedLockActivity";
	public static final long LOCK_PASSWORD_TIMEOUT = 2000;
	public static final int MAX_RETRY_TIMES = 4;
	/**
	 * Static, so the number of remaining attempts survives when this activity is recreated. It
	 * starts at MAX_RETRY_TIMES and is reset on success or logout.
	 */
	private static int sRetryTimes = MAX_RETRY_TIMES;
	private TextView mPrompt;
	private NumericKeyboard mKeyboard;
	private NumericEditText mNumericEditText;
	private TextView mErrorPrompt;
	private RelativeLayout mInputRl;
	/**
	 * Static flag read in onResume to show or hide the forget button; setLockpasswordDisabled also
	 * passes it on as the logout flag.
	 */
	private static boolean sIsShowForgetButton = true;
	private Activity mActivity;
	private Button mForgetCodeButton;
	private Context mContext;
	/**
	 * Set in onResume and cleared by the first key press, so the statistics event is logged at
	 * most once per resume.
	 */
	private boolean mIsNeedStatistics = false;

	public static boolean isShowForgetButton() {
		return sIsShowForgetButton;
	}

	public static void setIsShowForgetButton(boolean isShowForgetButton) {
		sIsShowForgetButton = isShowForgetButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NetdiskLog.debug(TAG, "mimasuo onCreate::");
		// Android requires window features to be requested before any content is set, so this call
		// comes ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		mActivity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		NetdiskLog.debug(TAG, "mimasuo onResume::");
		mIsNeedStatistics = true;
		super.onResume();
		// Relies on mForgetCodeButton having been bound in initView before this point.
		if (!isShowForgetButton())
			mForgetCodeButton.setVisibility(View.GONE);
		else
			mForgetCodeButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		NetdiskLog.debug(TAG, "onDestroy::");
		mIsNeedStatistics = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		NetdiskLog.debug(TAG, "onPause::");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		NetdiskLog.debug(TAG, "onStop::");
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		NetdiskLog.debug(TAG, "onRestart::");
		super.onRestart();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_verify_coded_lock;
	}

	@Override
	protected void initView(Context context) {
		mPrompt = (TextView) this.findViewById(R.id.verify_coded_lock_pw_prompt);
		mErrorPrompt = (TextView) this.findViewById(R.id.verify_codedlock_tv_prompt_error);
		mInputRl = (RelativeLayout) this.findViewById(R.id.verify_coded_lock_rl);
		mForgetCodeButton = (Button) this.findViewById(R.id.title_btn_forget);
	}

	@Override
	protected void initParam(Context context) {
		// The keyboard and the edit text are created once and reused when initParam runs again,
		// but the keyboard listener is reattached each time.
		if (mKeyboard == null) {
			mKeyboard = new NumericKeyboard(this);
		}
		mKeyboard.setOnNumericKeyboardListener(this);
		if (mNumericEditText == null) {
			mNumericEditText = new NumericEditText(this);
			mNumericEditText.setOnNumericEditTextListener(this);
		}

		CodedLockManagerkActivity.startmInputAnimation(mInputRl, this);
	}

	@Override
	protected Handler initHandler() {
		return null;
	}

	@Override
	protected void initListener(Context context) {

	}

	@Override
	public void onNumericClick(int keyCode) {
		NetdiskLog.debug(TAG, "onNumericClick:");
		// Hides the wrong-code message as soon as the user starts typing again.
		mErrorPrompt.setVisibility(View.GONE);
		if (mIsNeedStatistics) {
			NetdiskStatisticsLog.logEvent("total_code_lock");
			mIsNeedStatistics = false;
		}

		mNumericEditText.onNumericClick(keyCode);
	}

	@Override
	public void onDeleteClick() {
		NetdiskLog.debug(TAG, "onDeleteClick:");
		mNumericEditText.onDeleteClick();
	}

	@Override
	public void onCancleClick() {
		NetdiskLog.debug(TAG, "onCancleClick:");
		// Sends the whole task to the background instead of finishing, so the lock screen is still
		// there on return.
		moveTaskToBack(true);
	}

	@Override
	public void onNumericEditTextFinish(String text) {
		NetdiskLog.debug(TAG, "onNumericEditTextFinish:");
		handleInputFinish(text);
	}

	public void onForgetClick(View v) {
		NetdiskLog.debug(TAG, "onForgetClick:");
		showTowButtonDialog(mActivity, mContext, R.string.alert_title,
				R.string.verify_codedlock_prompt_forget_warning,
				R.string.continuation);
	}

	/**
	 * 屏蔽长按菜单键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A repeat count above zero means the menu key is being held down, so the event is
		// consumed.
		if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			return true;
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 输入完成后校验密码
	 * @param input
	 */
	private void handleInputFinish(String input) {
		NetdiskLog.debug(TAG, "handleInputFinish:");
		if (input != null) {
			String uid = AccountUtils.getInstance().getUid();
			NetdiskLog.debug(TAG, "handleInputFinish:" + "uid::" + uid);
			boolean has = AccountUtils.getInstance().hasLockPassword();
			NetdiskLog.debug(TAG, "handleInputFinish:" + "has::" + has);
			// An empty uid or a missing lock password is treated as an expired account, which
			// leads to a toast, a logout and closing the screen.
			if (!TextUtils.isEmpty(uid) && has) {
				boolean uniformity = AccountUtils.getInstance().checkPassword(
						String.valueOf(input));
				NetdiskLog.debug(TAG, "handleInputFinish:" + "uniformity::"
						+ uniformity);
				if (uniformity) {
					sRetryTimes = MAX_RETRY_TIMES;
					finish();
				} else {
					NetdiskLog.debug(TAG, "handleInputFinish:" + "sRetryTimes::"
							+ sRetryTimes);

					// Trace from a count of 4: wrong codes show 4, 3, 2 and 1 remaining,
					// decrementing each time, and at 1 the last-warning dialog also appears. The
					// fifth wrong code finds 0 and disables the lock.
					if (sRetryTimes == 1)
						new DialogBuilder()
								.showSimpleDialog(
										this,
										getString(R.string.alert_title),
										getString(R.string.verify_codedlock_tv_prompt_last_warning),
										getString(R.string.button_iknow));
					if (sRetryTimes == 0) {
						setLockpasswordDisabled(mActivity);
						finish();
					} else {
						mNumericEditText.resetInput();
						mPrompt.setText(R.string.verify_codedlock_tv_prompt_retry);
						mErrorPrompt.setVisibility(View.VISIBLE);
						// The message shows the count before the decrement below, so the first
						// wrong code shows 4.
						String retryTimes = String.format(getResources()
								.getString(
										R.string.verify_codedlock_tv_prompt_retry_times), sRetryTimes);
						mErrorPrompt.setText(retryTimes);
						
						sRetryTimes--;

						CodedLockManagerkActivity.showAnimation(mInputRl, this, true);
					}
				}
			} else {
				ToastUtils.showLongToast(mContext, R.string.account_expire_text);
				logoutAndInitErrorTimes(mActivity,true);
				finish();
			}
		}
	}

	/**
	 * 关闭密码锁并登出
	 * @param context
	 */
	static void setLockpasswordDisabled(Activity context) {
		AccountUtils.getInstance().setLockPasswordEnabled(false);
		// The logout flag follows the forget-button setting here, unlike the expired-account path,
		// which always passes true.
		logoutAndInitErrorTimes(context,isShowForgetButton());
	}

	/**
	 * 登出并重置错误次数
	 */
	private static void logoutAndInitErrorTimes(Activity context,boolean isLogout) {
		NetDiskUtils.logout(context,isLogout);
		// Restores the full attempt count here and also calls CodedLockManagerkActivity.initTimes.
		sRetryTimes = MAX_RETRY_TIMES;
		CodedLockManagerkActivity.initTimes();
	}

	@Override
	public void onBackPressed() {
		// Works like cancel: back moves the task to the background rather than closing the lock
		// screen.
		moveTaskToBack(true);
	}

	public static void showTowButtonDialog(Activity activity, Context context,
			int title, int content, int positiveId) {
		DialogBuilder dialogBuilder = new DialogBuilder();
		// The shown dialog is kept so that LockPasswordDialogListener receives it along with the
		// activity; the negative button is always cancel.
		Dialog dialog = dialogBuilder.showDialogFromResources(activity, title,
				content, positiveId, R.string.cancel);
		dialogBuilder.setListener(new LockPasswordDialogListener(activity, dialog));

	}

}
