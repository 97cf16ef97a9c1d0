/*
 * Runs a two-tab sign-in screen, one tab for an account name and one for a phone number, each with
 * its own password field, optional verify-code row, error tip and loading spinner. A tap on a
 * login button reads that tab's fields and hands them to the SapiHelper singleton together with a
 * callback object. The callback only posts a message to mHandler, so every result is applied on
 * the main thread by handleLoginCallBack or handleVerifyCodeCallBack, which turn the returned code
 * into UI state. On success the account fields are packed into a result Intent and the activity
 * finishes, sometimes after a detour through FillUnameActivity; registration and third-party login
 * return through onActivityResult in the same way. The flags mIsLogining and mIsGettingVerify are
 * shared by both tabs and decide whether Back cancels a request or leaves the screen.
 */
package com.baidu.sapi2.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.LoginResponse;

/**
 * Registers itself as the text watcher and focus listener of several fields at once, so
 * afterTextChanged and onFocusChange must tell the fields apart, by Editable identity or by view
 * id.
 */
public class LoginActivity extends TitleActivity implements
		TextWatcher, View.OnFocusChangeListener {

	private Button mNormalTabBtn = null;
	private Button mPhoneTabBtn = null;
	private FrameLayout mFrame = null;
	private ScrollView mPhoneFrame = null;
	private ScrollView mNormalFrame = null;
	private LinearLayout mNormalTipLayout = null;
	private TextView mErrorText = null;
	private EditText mUsernameTxt = null;
	private EditText mPasswordTxt = null;
	private EditText mVerifyCodeTxt = null;
	private ImageView mVerifyCodeImg = null;
	private Button mClearBtn = null;
	private Button mClearUsernameBtn = null;
	private LinearLayout mPasswordLayout = null;
	private LinearLayout mVeridyCodeLayout = null;
	private LinearLayout mUsernameLayout = null;
	private Button mChangeBtn = null;
	private Button mForgetPasswordBtn = null;
	private TextView mLoginText = null;
	private RelativeLayout mLoginBtn = null;
	private ImageView mLoading = null;
	private AnimationDrawable mLoadingDrawable = null;
	
	/**
	 * Block under the normal tab's error tip; its top margin is set to 0 while the tip shows and
	 * to the margin_top dimension while the tip is hidden.
	 */
	private LinearLayout mWorkLayout = null;
	private ImageView mVerifyCodeLoading = null;
	private AnimationDrawable mVerifyCodeLoadingDrawable = null;
	
	
	
	private ImageView mPhoneVerifyCodeLoading = null;
	private AnimationDrawable mPhoneVerifyCodeLoadingDrawable = null;
	private LinearLayout mPhoneTipLayout = null;
	private TextView mPhoneErrorText = null;
	private EditText mPhoneTxt = null;
	private EditText mPhonePasswordTxt = null;
	private EditText mPhoneVerifyCodeTxt = null;
	private ImageView mPhoneVerifyCodeImg = null;
	private Button mPhoneClearBtn = null;
	private Button mPhoneClearPhoneBtn = null;
	private LinearLayout mPhonePasswordLayout = null;
	private LinearLayout mPhoneVeridyCodeLayout = null;
	private LinearLayout mPhoneLayout = null;
	private Button mPhoneChangeBtn = null;
	private Button mPhoneForgetPasswordBtn = null;
	private TextView mPhoneLoginText = null;
	private RelativeLayout mPhoneLoginBtn = null;
	private ImageView mPhoneLoading = null;
	private AnimationDrawable mPhoneLoadingDrawable = null;
	private LinearLayout mPhoneWorkLayout = null;

	private static final int TAB_NORMAL = 1;
	private static final int TAB_PHONE = 2;
	/**
	 * Selected tab, TAB_NORMAL or TAB_PHONE. setupTab shows the matching frame, and the success
	 * paths read this value to pick which password field and which identifier to pass on.
	 */
	private int mCurrentTab = TAB_NORMAL;
	
	
	/**
	 * Written only through setupLogining and shared by both tabs. It is true while a login request
	 * is outstanding, which makes Back cancel the request and makes a new login cancel the
	 * previous one first.
	 */
	private boolean mIsLogining = false;
	/**
	 * Written only through setupVerifyCodeLoading, by whichever tab called it last; it is true
	 * while a verify image fetch is outstanding.
	 */
	private boolean mIsGettingVerify = false;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on these together with
	 * REQUEST_OTHER_REGIST.
	 */
	private static final int REQUEST_REGIST = 1;
	private static final int REQUEST_FILL_UNAME = 2;


	private static final String TAG = "LoginActivity";

	/**
	 * Replaced by a new instance on each attempt; each instance remembers which tab it serves.
	 */
	LoginCallBack mLoginCallBack = null;
	VerifyCodeCallBack mVerifyCodeCallBack = null;
	
	
	/**
	 * Message kinds for mHandler. arg1 carries TAB_NORMAL or another value for the phone tab, arg2
	 * carries the result code, and obj carries the payload.
	 */
	private static final int MSG_LOGIN_CALL_BACK = 1;
	private static final int MSG_VERIFYCODE_CALL_BACK = 2;
	
	
	/**
	 * Verify-code token last returned by the server, one per tab. It is sent with the next login
	 * only when Utils.isValid accepts it, and it is reset to null whenever setupVerifyCode hides
	 * that tab's row.
	 */
	private String mVcodeStr = null;
	private String mPhoneVcodeStr = null;
	/**
	 * Kept from a successful login while FillUnameActivity runs, so onActivityResult can fill in
	 * the fields that activity does not return.
	 */
	private LoginResponse mLoginResponse = null;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; all
	 * callback results are therefore applied on that thread, where views may be touched.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_CALL_BACK:
				// Any arg1 other than TAB_NORMAL means the phone tab. phoneLogin posts 0 here and
				// still lands on the phone side.
				boolean isNormal = msg.arg1 == TAB_NORMAL;
				handleLoginCallBack(isNormal, msg.arg2, msg.obj);
				break;
			case MSG_VERIFYCODE_CALL_BACK:
				isNormal = msg.arg1 == TAB_NORMAL;
				handleVerifyCodeCallBack(isNormal, msg.arg2, msg.obj);
				break;
			}
		}
	};
	/**
	 * Request code for OtherLoginActivity; a RESULT_OK answer is passed to handleOtherAuth.
	 */
	private static final int REQUEST_OTHER_REGIST = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Turns a login result code into UI state for one tab. Code 0 is success. Every other handled
	 * code first ends the logging-in state through setupLogining and shows an error in that tab's
	 * tip. Codes tied to one field also focus that field and mark its row with a wrong background
	 * through locateWrong. Codes 6 and 257 fetch a fresh verify image with the token the response
	 * carries, and any unlisted code shows the unknown-error text.
	 */
	final void handleLoginCallBack(boolean isNormal, int errorCode, Object data) {
		switch (errorCode) {
		case 0:
			LoginResponse response = (LoginResponse) data;
			if (response != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(LoginActivity.KEY_USERNAME, response.mUsername);
				// The password comes from the field on screen, not from the response. The current
				// tab decides which field is read, and it cannot change during a login because
				// setupLogining disables both tab buttons.
				if (mCurrentTab == TAB_NORMAL)
					bundle.putString(LoginActivity.KEY_PASSWORD, mPasswordTxt
							.getEditableText().toString());
				else
					bundle.putString(LoginActivity.KEY_PASSWORD,
							mPhonePasswordTxt.getEditableText().toString());
				bundle.putString(LoginActivity.KEY_UID, response.mUid);
				bundle.putString(LoginActivity.KEY_BDUSS, response.mBduss);
				bundle.putString(LoginActivity.KEY_EMAIL, response.mEmail);
				bundle.putString(LoginActivity.KEY_PTOKEN, response.mPtoken);
				bundle.putString(LoginActivity.KEY_STOKEN, response.mStoken);
				bundle.putString(LoginActivity.KEY_AUTH, response.mAuth);
				// mWeakPass is turned into text by string concatenation, so it is stored as a
				// string whatever its type.
				bundle.putString(LoginActivity.KEY_WEAKPASS, ""
						+ response.mWeakPass);
				intent.putExtras(bundle);
				// The result is set before the branch below, so it stands even on the
				// FillUnameActivity path until onActivityResult replaces it.
				setResult(RESULT_OK, intent);
				
				// 登录统计
				NetdiskStatisticsLog.reportEvent("click_all_login_and_success");
				
				if (isNormal) {
					// 登录统计, 普通登录模块
					NetdiskStatisticsLog.reportEvent("click_login_and_success");
					
				} else {
					// 登录统计, 手机登录模块
					NetdiskStatisticsLog.reportEvent("click_phone_login_and_success");
				}
				
				// A response without a usable username goes to FillUnameActivity with the session
				// tokens. The account field text is sent as the email on the normal tab, and the
				// phone field text is sent under phone_num on the phone tab.
				if (!Utils.isValid(response.mUsername)) {
					Intent authIntent = new Intent();
					authIntent.setClass(this, FillUnameActivity.class);
					authIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle authBundle = new Bundle();
					authBundle.putString(LoginActivity.KEY_BDUSS,
							response.mBduss);
					authBundle.putString(LoginActivity.KEY_PTOKEN,
							response.mPtoken);
					if (mCurrentTab == TAB_NORMAL) {
						authBundle.putString(LoginActivity.KEY_EMAIL,
								mUsernameTxt.getEditableText().toString());
					} else {
						authBundle.putString("phone_num",
								mPhoneTxt.getEditableText().toString());
					}
					authIntent.putExtras(authBundle);
					startActivityForResult(authIntent, REQUEST_FILL_UNAME);
					// Stored after the launch call; this works because the activity result arrives
					// later on this same thread.
					mLoginResponse = response;
				} else {
					finish();
				}
			}
			break;
		case 1:
			// Codes 1 and 2 point at the identifier field, which is the name on the normal tab and
			// the phone number on the phone tab. Code 1 is also the code that login and phoneLogin
			// post locally when the identifier fails their format check.
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, isNormal ? R.string.username_format_error
					: R.string.phone_format_error);
			EditText editText = isNormal ? mUsernameTxt : mPhoneTxt;
			editText.requestFocus();
			locateWrong(isNormal, isNormal ? mUsernameLayout : mPhoneLayout);
			break;
		case 2:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true,
					isNormal ? R.string.username_not_exists
							: R.string.phone_not_exists);
			editText = isNormal ? mUsernameTxt : mPhoneTxt;
			editText.requestFocus();
			locateWrong(isNormal, isNormal ? mUsernameLayout : mPhoneLayout);
			break;
		case 4:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.password_wrong);
			editText = isNormal ? mPasswordTxt : mPhonePasswordTxt;
			editText.requestFocus();
			locateWrong(isNormal, isNormal ? mPasswordLayout
					: mPhonePasswordLayout);
			break;
		case 6:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.verifycode_input_error);
			// Code 6 leaves the verify row as it is, loads a new image with the token from the
			// response, and stores that token for the next attempt.
			response = (LoginResponse) data;
			if (response != null) {
				String vcodeStr = response.mVcodeStr;
				getVerifyCode(isNormal, vcodeStr);
				if (isNormal) {
					mVcodeStr = vcodeStr;
				} else {
					mPhoneVcodeStr = vcodeStr;
				}
			}
			editText = isNormal ? mVerifyCodeTxt : mPhoneVerifyCodeTxt;
			editText.requestFocus();
			locateWrong(isNormal, isNormal ? mVeridyCodeLayout
					: mPhoneVeridyCodeLayout);
			break;
		case 16:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.cannot_login);
			break;
		case 120013:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.password_format_error);
			editText = isNormal ? mPasswordTxt : mPhonePasswordTxt;
			editText.requestFocus();
			locateWrong(isNormal, isNormal ? mPasswordLayout
					: mPhonePasswordLayout);
			break;
		// Unlike code 6, this code marks the verify field without loading a new image, so the
		// current token and image stay in use.
		case 110031:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.verifycode_input_error);
			editText = isNormal ? mVerifyCodeTxt : mPhoneVerifyCodeTxt;
			editText.requestFocus();
			locateWrong(isNormal, isNormal ? mVeridyCodeLayout
					: mPhoneVeridyCodeLayout);
			break;
		// Code 257 reveals the verify row before the image is fetched, and it marks no row as
		// wrong. Example: a login sent without a token gets 257 with a token back; the image
		// loads, and the next login sends that token with the typed code.
		case 257:
			response = (LoginResponse) data;
			setupErrorText(isNormal, true, R.string.verifycode_hint);
			setupLogining(isNormal, false);
			setupVerifyCode(isNormal, true);
			if (response != null) {
				String vcodeStr = response.mVcodeStr;
				getVerifyCode(isNormal, vcodeStr);
				if (isNormal) {
					mVcodeStr = vcodeStr;
				} else {
					mPhoneVcodeStr = vcodeStr;
				}
			}
			editText = isNormal ? mVerifyCodeTxt : mPhoneVerifyCodeTxt;
			editText.requestFocus();
			break;
		case 110024:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.account_not_activate);
			break;
		// Both codes fall through to the same network failure message, and the code is logged.
		case -105:
		case -200:
			NetdiskLog.e(TAG, "errocode=" + errorCode);
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.network_fail);
			break;
		default:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.unknown_error);
			break;
		}
	}

	/**
	 * Applies the result of a verify image fetch. The spinner is stopped first for every code,
	 * which also clears mIsGettingVerify. On code 0 the byte array is decoded into a bitmap; if
	 * decoding yields null the old image stays, but the row is still shown and its field focused.
	 * Failure codes also end the logging-in state, because a fetch can start from a failed login.
	 */
	final void handleVerifyCodeCallBack(boolean isNormal, int errorCode,
			Object data) {
		NetdiskLog.d(TAG, "code = " + errorCode);
		setupVerifyCodeLoading(isNormal, false);
		switch (errorCode) {
		case 0:
			if (data != null) {
				byte[] codeData = (byte[]) data;
				Bitmap bmp = BitmapFactory.decodeByteArray(codeData, 0,
						codeData.length);
				if (bmp != null)
					(isNormal ? mVerifyCodeImg : mPhoneVerifyCodeImg)
							.setImageBitmap(bmp);
				setupVerifyCode(isNormal, true);
				setupVerifyCodeLoading(isNormal, false);
				if (isNormal) {
					mVerifyCodeTxt.requestFocus();
				} else {
					mPhoneVerifyCodeTxt.requestFocus();
				}
			}
			break;
		case -200:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.network_fail);
			break;
		default:
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.cannot_login);
			break;
		}
	}

	/**
	 * Marks one row of a tab's form with a wrong background. The rows stack as top, middle and
	 * under. The password row takes the middle shape only while the verify row below it is
	 * visible; otherwise it is the bottom row. A layout that matches none of the tab's rows
	 * changes nothing.
	 */
	private void locateWrong(boolean isNomal, LinearLayout layout) {
		if (isNomal) {
			if (layout == mUsernameLayout) {
				mUsernameLayout
						.setBackgroundResource(R.drawable.input_top_wrong);
			} else if (layout == mPasswordLayout) {
				if (mVeridyCodeLayout.getVisibility() == View.VISIBLE) {
					mPasswordLayout
							.setBackgroundResource(R.drawable.input_middle_wrong);
				} else {
					mPasswordLayout
							.setBackgroundResource(R.drawable.input_under_wrong);
				}
			} else if (layout == mVeridyCodeLayout) {
				mVeridyCodeLayout
						.setBackgroundResource(R.drawable.input_under_wrong);
			}
		} else {
			if (layout == mPhoneLayout) {
				mPhoneLayout.setBackgroundResource(R.drawable.input_top_wrong);
			} else if (layout == mPhonePasswordLayout) {
				if (mPhoneVeridyCodeLayout.getVisibility() == View.VISIBLE) {
					mPhonePasswordLayout
							.setBackgroundResource(R.drawable.input_middle_wrong);
				} else {
					mPhonePasswordLayout
							.setBackgroundResource(R.drawable.input_under_wrong);
				}
			} else if (layout == mPhoneVeridyCodeLayout) {
				mPhoneVeridyCodeLayout
						.setBackgroundResource(R.drawable.input_under_wrong);
			}
		}
	}

	/**
	 * Restores the normal backgrounds of all three rows of a tab, choosing the password row's
	 * shape by the same visibility rule as locateWrong. It runs before each accepted login, so
	 * marks from the last attempt go away.
	 */
	private void clearLocate(boolean isNormal) {
		if (isNormal) {
			mUsernameLayout
					.setBackgroundResource(R.drawable.input_top);
			if (mVeridyCodeLayout.getVisibility() == View.VISIBLE) {
				mPasswordLayout
						.setBackgroundResource(R.drawable.input_middle);
			} else {
				mPasswordLayout
						.setBackgroundResource(R.drawable.input_under);
			}
			mVeridyCodeLayout
					.setBackgroundResource(R.drawable.input_under);
		} else {
			mPhoneLayout.setBackgroundResource(R.drawable.input_top);
			if (mPhoneVeridyCodeLayout.getVisibility() == View.VISIBLE) {
				mPhonePasswordLayout
						.setBackgroundResource(R.drawable.input_middle);
			} else {
				mPhonePasswordLayout
						.setBackgroundResource(R.drawable.input_under);
			}
			mPhoneVeridyCodeLayout
					.setBackgroundResource(R.drawable.input_under);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setBtnText(R.string.back, R.string.regist);
		setBtnVisibility(RelativeLayout.INVISIBLE, RelativeLayout.VISIBLE);
		setTitleText(R.string.login_baidu_account);

		mNormalTabBtn = (Button) findViewById(R.id.normal_login_tab);
		mNormalTabBtn.setOnClickListener(this);

		mPhoneTabBtn = (Button) findViewById(R.id.phone_login_tab);
		mPhoneTabBtn.setOnClickListener(this);

		mFrame = (FrameLayout) findViewById(R.id.frame);

		mPhoneFrame = (ScrollView) findViewById(R.id.phone_frame);
		mNormalFrame = (ScrollView) findViewById(R.id.normal_frame);

		mWorkLayout = (LinearLayout) findViewById(R.id.worklayout);
		mNormalTipLayout = (LinearLayout) findViewById(R.id.normal_tip);
		mErrorText = (TextView) findViewById(R.id.error_text);

		mUsernameTxt = (EditText) findViewById(R.id.username);
		mUsernameTxt.addTextChangedListener(this);
		mUsernameTxt.setOnFocusChangeListener(this);

		mPasswordTxt = (EditText) findViewById(R.id.password);
		mPasswordTxt.addTextChangedListener(this);
		mPasswordTxt.setOnFocusChangeListener(this);

		mVerifyCodeTxt = (EditText) findViewById(R.id.verifycode);
		mVerifyCodeTxt.addTextChangedListener(this);

		mVerifyCodeImg = (ImageView) findViewById(R.id.verifycodeImg);

		mClearBtn = (Button) findViewById(R.id.clear_password);
		mClearBtn.setOnClickListener(this);

		mClearUsernameBtn = (Button) findViewById(R.id.clear_username);
		mClearUsernameBtn.setOnClickListener(this);

		mUsernameLayout = (LinearLayout) findViewById(R.id.username_layout);
		mPasswordLayout = (LinearLayout) findViewById(R.id.password_layout);
		mVeridyCodeLayout = (LinearLayout) findViewById(R.id.verifycode_layout);

		mChangeBtn = (Button) findViewById(R.id.change_verifycode);
		mChangeBtn.setOnClickListener(this);

		mForgetPasswordBtn = (Button) findViewById(R.id.forget_password);
		mForgetPasswordBtn.setOnClickListener(this);

		mLoginText = (TextView) findViewById(R.id.login_text);

		mLoginBtn = (RelativeLayout) findViewById(R.id.login);
		mLoginBtn.setOnClickListener(this);

		mLoading = (ImageView) findViewById(R.id.loading);
		// The spinners need the layout to give these ImageViews an AnimationDrawable background;
		// with any other background the cast throws a ClassCastException.
		mLoadingDrawable = (AnimationDrawable) mLoading.getBackground();

		mVerifyCodeLoading = (ImageView) findViewById(R.id.verify_loading);
		mVerifyCodeLoadingDrawable = (AnimationDrawable) mVerifyCodeLoading
				.getBackground();

		mPhoneWorkLayout = (LinearLayout) findViewById(R.id.phone_worklayout);
		mPhoneTipLayout = (LinearLayout) findViewById(R.id.phone_tip);
		mPhoneErrorText = (TextView) findViewById(R.id.phone_error_text);

		mPhoneTxt = (EditText) findViewById(R.id.phone);
		// The phone field is filled before addTextChangedListener is attached, so afterTextChanged
		// does not fire for the restored value.
		mPhoneTxt.setText(ConfigStore.getString(
				"last_phone", ""));		
		Selection.setSelection(
				mPhoneTxt.getText(),
				ConfigStore.getString(
						"last_phone", "").length());
		mPhoneTxt.addTextChangedListener(this);
		mPhoneTxt.setOnFocusChangeListener(this);

		mPhonePasswordTxt = (EditText) findViewById(R.id.phone_password);
		mPhonePasswordTxt.addTextChangedListener(this);
		mPhonePasswordTxt.setOnFocusChangeListener(this);

		mPhoneVerifyCodeTxt = (EditText) findViewById(R.id.phone_verifycode);
		mPhoneVerifyCodeTxt.addTextChangedListener(this);

		mPhoneVerifyCodeImg = (ImageView) findViewById(R.id.phone_verifycodeImg);

		mPhoneClearBtn = (Button) findViewById(R.id.phone_clear_password);
		mPhoneClearBtn.setOnClickListener(this);

		mPhoneClearPhoneBtn = (Button) findViewById(R.id.clear_phone);
		mPhoneClearPhoneBtn.setOnClickListener(this);

		mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		mPhonePasswordLayout = (LinearLayout) findViewById(R.id.phone_password_layout);
		mPhoneVeridyCodeLayout = (LinearLayout) findViewById(R.id.phone_verifycode_layout);

		mPhoneChangeBtn = (Button) findViewById(R.id.phone_change_verifycode);
		mPhoneChangeBtn.setOnClickListener(this);

		mPhoneForgetPasswordBtn = (Button) findViewById(R.id.phone_forget_password);
		mPhoneForgetPasswordBtn.setOnClickListener(this);

		mPhoneLoginText = (TextView) findViewById(R.id.phone_login_text);

		mPhoneLoginBtn = (RelativeLayout) findViewById(R.id.phone_login);
		mPhoneLoginBtn.setOnClickListener(this);

		mPhoneLoading = (ImageView) findViewById(R.id.phone_loading);
		mPhoneLoadingDrawable = (AnimationDrawable) mPhoneLoading
				.getBackground();

		mPhoneVerifyCodeLoading = (ImageView) findViewById(R.id.phone_verify_loading);
		mPhoneVerifyCodeLoadingDrawable = (AnimationDrawable) mPhoneVerifyCodeLoading
				.getBackground();
		        
        // The username field already has its listener at this point, so setting the text runs
        // afterTextChanged. That strips spaces and rechecks the login button, and checkBtnEnable
        // below does the same check again.
        mUsernameTxt.setText(ConfigStore.getString("last_username", ""));
        Selection
				.setSelection(
						mUsernameTxt.getText(),
						ConfigStore.getString(
								"last_username", "").length());
        
		setupTab();
		
		setupErrorText(true, false, 0);
		setupErrorText(false, false, 0);

		// Hiding the rows also clears both tokens. It must come before the button checks, because
		// those checks require a verify code only while the row is not GONE.
		setupVerifyCode(true, false);
		setupVerifyCode(false, false);

		setupLoading(true, false);
		setupLoading(false, false);

		checkBtnEnable();
		checkPhoneBtnEnable();
		
		setupVerifyCodeLoading(true, false);
		setupVerifyCodeLoading(false, false);
	}

	/**
	 * The frames are switched with INVISIBLE, so the hidden frame keeps its place in the
	 * FrameLayout and both frames keep their field contents.
	 */
	private void setupTab() {
		if (mCurrentTab == TAB_NORMAL) {
			mNormalTabBtn.setSelected(true);
			mPhoneTabBtn.setSelected(false);
			mNormalFrame.setVisibility(View.VISIBLE);
			mPhoneFrame.setVisibility(View.INVISIBLE);
		} else {
			mNormalTabBtn.setSelected(false);
			mPhoneTabBtn.setSelected(true);
			mNormalFrame.setVisibility(View.INVISIBLE);
			mPhoneFrame.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Locks or unlocks one tab's form for a login in flight. While locked, the fields, the login
	 * button, the change-code button and both tab buttons are disabled, the spinner runs, and
	 * focus is cleared. Unlocking reverses this but does not restore focus. mIsLogining is written
	 * whichever tab is passed.
	 */
	private void setupLogining(boolean isNormal, boolean isLogining) {
		mIsLogining = isLogining;
		if (isNormal) {
			if (isLogining) {
				mUsernameTxt.setEnabled(false);
				mPasswordTxt.setEnabled(false);
				mVerifyCodeTxt.setEnabled(false);
				setupLoading(true, true);
				mLoginBtn.setEnabled(false);
				mLoginText.setText(R.string.logining);
				mChangeBtn.setEnabled(false);
				mPhoneTabBtn.setEnabled(false);
				mNormalTabBtn.setEnabled(false);
				mPasswordTxt.clearFocus();
				mVerifyCodeTxt.clearFocus();
				mUsernameTxt.clearFocus();
			} else {
				mUsernameTxt.setEnabled(true);
				mPasswordTxt.setEnabled(true);
				mVerifyCodeTxt.setEnabled(true);
				setupLoading(true, false);
				mLoginBtn.setEnabled(true);
				mLoginText.setText(R.string.login);
				mChangeBtn.setEnabled(true);
				mPhoneTabBtn.setEnabled(true);
				mNormalTabBtn.setEnabled(true);
			}
		} else {
			if (isLogining) {
				mPhoneTxt.setEnabled(false);
				mPhonePasswordTxt.setEnabled(false);
				mPhoneVerifyCodeTxt.setEnabled(false);
				setupLoading(false, true);
				mPhoneLoginBtn.setEnabled(false);
				mPhoneLoginText.setText(R.string.logining);
				mPhoneChangeBtn.setEnabled(false);
				mPhoneTabBtn.setEnabled(false);
				mNormalTabBtn.setEnabled(false);
				mPhonePasswordTxt.clearFocus();
				mPhoneVerifyCodeTxt.clearFocus();
				mPhoneTxt.clearFocus();
			} else {
				mPhoneTxt.setEnabled(true);
				mPhonePasswordTxt.setEnabled(true);
				mPhoneVerifyCodeTxt.setEnabled(true);
				setupLoading(false, false);
				mPhoneLoginBtn.setEnabled(true);
				mPhoneLoginText.setText(R.string.login);
				mPhoneChangeBtn.setEnabled(true);
				mPhoneTabBtn.setEnabled(true);
				mNormalTabBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Shows and starts, or hides and stops, the login spinner's frame animation for one tab. The
	 * hidden state uses INVISIBLE, so the button layout does not shift.
	 */
	private void setupLoading(boolean isNormal, boolean isLoading) {
		if (isNormal) {
			if (isLoading) {
				mLoading.setVisibility(View.VISIBLE);
				mLoadingDrawable.start();
			} else {
				mLoading.setVisibility(View.INVISIBLE);
				mLoadingDrawable.stop();
			}
		} else {
			if (isLoading) {
				mPhoneLoading.setVisibility(View.VISIBLE);
				mPhoneLoadingDrawable.start();
			} else {
				mPhoneLoading.setVisibility(View.INVISIBLE);
				mPhoneLoadingDrawable.stop();
			}
		}
	}

	/**
	 * Shows or hides a tab's error tip. Showing sets the text from messageResId and removes the
	 * work layout's top margin, since the tip then fills that space. Hiding clears the text and
	 * restores the margin from the margin_top dimension. Callers that hide the tip pass 0 as the
	 * unused resource id.
	 */
	private void setupErrorText(boolean isNormal, boolean isShow,
			int messageResId) {
		if (isNormal) {
			if (isShow) {
				mNormalTipLayout.setVisibility(View.VISIBLE);
				mErrorText.setText(messageResId);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mWorkLayout
						.getLayoutParams();
				lp.topMargin = 0;
				mWorkLayout.setLayoutParams(lp);
			} else {
				mNormalTipLayout.setVisibility(View.GONE);
				mErrorText.setText(null);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mWorkLayout
						.getLayoutParams();
				lp.topMargin = (int) getResources().getDimension(
						R.dimen.margin_top);
				mWorkLayout.setLayoutParams(lp);
			}
			mNormalTipLayout.invalidate();
			mWorkLayout.invalidate();
		} else {
			if (isShow) {
				mPhoneTipLayout.setVisibility(View.VISIBLE);
				mPhoneErrorText.setText(messageResId);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhoneWorkLayout
						.getLayoutParams();
				lp.topMargin = 0;
				mPhoneWorkLayout.setLayoutParams(lp);
			} else {
				mPhoneTipLayout.setVisibility(View.GONE);
				mPhoneErrorText.setText(null);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhoneWorkLayout
						.getLayoutParams();
				lp.topMargin = (int) getResources().getDimension(
						R.dimen.margin_top);
				mPhoneWorkLayout.setLayoutParams(lp);
			}
			mPhoneTipLayout.invalidate();
			mPhoneWorkLayout.invalidate();
		}

	}

	/**
	 * Reveals or hides a tab's verify row and reshapes the password row above it to the middle or
	 * bottom background. Hiding also drops the tab's stored token, so the next login is sent
	 * without a verify code.
	 */
	private void setupVerifyCode(boolean isNoraml, boolean isShow) {
		if (isNoraml) {
			if (isShow) {
				mVeridyCodeLayout.setVisibility(View.VISIBLE);
				mPasswordLayout
						.setBackgroundResource(R.drawable.input_middle);
			} else {
				mVcodeStr = null;
				mVeridyCodeLayout.setVisibility(View.GONE);
				mPasswordLayout
						.setBackgroundResource(R.drawable.input_under);
			}
		} else {
			if (isShow) {
				mPhoneVeridyCodeLayout.setVisibility(View.VISIBLE);
				mPhonePasswordLayout
						.setBackgroundResource(R.drawable.input_middle);
			} else {
				mPhoneVcodeStr = null;
				mPhoneVeridyCodeLayout.setVisibility(View.GONE);
				mPhonePasswordLayout
						.setBackgroundResource(R.drawable.input_under);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean inconsumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsLogining || mIsGettingVerify) {
				NetdiskLog.d(TAG, "isLogining = " + mIsLogining);
				NetdiskLog.d(TAG, "mIsGettingVerify = " + mIsGettingVerify);
				SapiHelper.getInstance().cancelRequest();
				// The tab buttons are disabled while a login runs, so the current tab is the one
				// whose request was cancelled.
				setupLogining(mCurrentTab == TAB_NORMAL, false);
				setupVerifyCodeLoading(true, false);
				setupVerifyCodeLoading(false, false);
			} else {
				inconsumed = super.onKeyDown(keyCode, event);
			}
		} else {
			inconsumed = super.onKeyDown(keyCode, event);
		}
		return inconsumed;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setupErrorText(true, false, 0);
		setupErrorText(false, false, 0);
	}

	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		finish();
	}

	@Override
	protected void onRightBtnClick() {
		// Opens registration; its answer comes back to onActivityResult as REQUEST_REGIST.
		super.onRightBtnClick();
		Intent intent = new Intent(this, RegistActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_REGIST);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.normal_login_tab:
			mCurrentTab = TAB_NORMAL;
			setupTab();
			break;
		case R.id.phone_login_tab:
			mCurrentTab = TAB_PHONE;
			setupTab();
			break;
		case R.id.login:
			login();
			break;

		case R.id.phone_login:
			phoneLogin();
			break;
		case R.id.clear_password:
			mPasswordTxt.setText("");
			break;
		case R.id.clear_phone:
			mPhoneTxt.setText("");
			break;
		case R.id.phone_clear_password:
			mPhonePasswordTxt.setText("");
			break;
		case R.id.clear_username:
			mUsernameTxt.setText("");
			break;
		case R.id.change_verifycode:
			// Asks for a new image with the stored token, which is null if the row has never been
			// shown.
			getVerifyCode(true, mVcodeStr);
			break;
		case R.id.forget_password:
		case R.id.phone_forget_password:
			Utils.startWap(
					"http://wappass.baidu.com/passport/?getpass", this);
			break;
		case R.id.phone_change_verifycode:
			getVerifyCode(false, mPhoneVcodeStr);
			break;
		}
	}

	/**
	 * Reads the normal tab's fields and starts a login. The request goes out when the name fails
	 * Utils.isValid, has no '@', or passes Utils.isValidEmail. Only a name that contains '@' and
	 * fails the email check is rejected locally, by posting code 1. Example: 'user' is sent; 'a@'
	 * is rejected if isValidEmail refuses it.
	 */
	private void login() {
		String username = mUsernameTxt.getEditableText().toString();
		String password = mPasswordTxt.getEditableText().toString();
		String code = mVerifyCodeTxt.getEditableText().toString();
		String vcodeStr = mVcodeStr;

		if (!Utils.isValid(username) || !username.contains("@")
				|| Utils.isValidEmail(username)) {
			if (mIsLogining) {
				SapiHelper.getInstance().cancelRequest();
			}
			mLoginCallBack = new LoginCallBack(true);
			// The token and the typed code are sent together or not at all. Without a valid token
			// both go as null, so any text left in a hidden verify field is ignored.
			boolean isSuccess = SapiHelper.getInstance().login(
					mLoginCallBack,
					false,
					username,
					password,
					!Utils.isValid(vcodeStr) ? null : vcodeStr,
					Utils.isValid(vcodeStr) ? code : null);
			NetdiskLog.d(TAG, "login success = " + isSuccess);
			NetdiskStatisticsLog.reportEvent("click_login");
			NetdiskStatisticsLog.reportEvent("click_all_login");
			// The form is locked only when the helper accepts the request. If it returns false,
			// nothing on screen changes.
			if (isSuccess) {
				setupErrorText(true, false, 0);
				clearLocate(true);
				setupLogining(true, true);
			}
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_LOGIN_CALL_BACK, TAB_NORMAL, 1, null));
		}
	}

	/**
	 * Follows the same flow as login for the phone tab. The phone number is passed as the
	 * identifier, the second argument is true, and isValidPhone replaces the email check. The
	 * number is saved to ConfigStore under last_phone before validation, so even a rejected number
	 * is restored on the next launch.
	 */
	private void phoneLogin() {
		String phone = mPhoneTxt.getEditableText().toString();
		String password = mPhonePasswordTxt.getEditableText().toString();
		String code = mPhoneVerifyCodeTxt.getEditableText().toString();
		String vcodeStr = mPhoneVcodeStr;
        ConfigStore.putString("last_phone",
                phone);

        ConfigStore.commit();		
		if (!Utils.isValid(phone) || !phone.contains("@")
				|| Utils.isValidPhone(phone)) {
			if (mIsLogining) {
				SapiHelper.getInstance().cancelRequest();
			}
			mLoginCallBack = new LoginCallBack(false);
			boolean isSuccess = SapiHelper.getInstance().login(
					mLoginCallBack,
					true,
					phone,
					password,
					!Utils.isValid(vcodeStr) ? null : vcodeStr,
					Utils.isValid(vcodeStr) ? code : null);
			NetdiskLog.d(TAG, "login success = " + isSuccess);
			
			NetdiskStatisticsLog.reportEvent("click_all_login");
			NetdiskStatisticsLog.reportEvent("click_phone_login");
			if (isSuccess) {
				setupErrorText(false, false, 0);
				clearLocate(false);
				setupLogining(false, true);
				mPhoneTxt.clearFocus();
				mPhonePasswordTxt.clearFocus();
				mPhoneVerifyCodeTxt.clearFocus();
			}
		} else {
			// arg1 is 0 here, not TAB_PHONE. handleMessage treats anything but TAB_NORMAL as the
			// phone tab, so the error still shows on the phone side.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK,
					0, 1, null));
		}
	}

	/**
	 * Starts a verify image fetch for one tab. If a fetch is already flagged as running, the
	 * helper's current request is cancelled first. The spinner is shown only when the helper
	 * accepts the new request.
	 */
	private void getVerifyCode(boolean isNormal, String vcodeStr) {
		if (mIsGettingVerify) {
			SapiHelper.getInstance().cancelRequest();
		}
		mVerifyCodeCallBack = new VerifyCodeCallBack(isNormal);
		boolean isSuccess = SapiHelper.getInstance().getVerifyImg(
				mVerifyCodeCallBack, vcodeStr);
		if (isSuccess)
			setupVerifyCodeLoading(isNormal, true);
		NetdiskLog.d(TAG, "getVerifyCode success = " + isSuccess);
	}
	
	/**
	 * Swaps a tab's verify image for its spinner while fetching, and back again afterwards;
	 * mIsGettingVerify is set whichever tab is passed. Both views use GONE, so only one of them
	 * takes space at a time.
	 */
	private void setupVerifyCodeLoading(boolean isNomral,boolean isGetting) {
		mIsGettingVerify = isGetting;
		if (isNomral) {
			if (isGetting) {
				mVerifyCodeLoading.setVisibility(View.VISIBLE);
				mVerifyCodeLoadingDrawable.start();
				mVerifyCodeImg.setVisibility(View.GONE);
			} else {
				mVerifyCodeLoading.setVisibility(View.GONE);
				mVerifyCodeLoadingDrawable.stop();
				mVerifyCodeImg.setVisibility(View.VISIBLE);
			}
		} else {
			if (isGetting) {
				mPhoneVerifyCodeLoading.setVisibility(View.VISIBLE);
				mPhoneVerifyCodeLoadingDrawable.start();
				mPhoneVerifyCodeImg.setVisibility(View.GONE);
			} else {
				mPhoneVerifyCodeLoading.setVisibility(View.GONE);
				mPhoneVerifyCodeLoadingDrawable.stop();
				mPhoneVerifyCodeImg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s == mUsernameTxt.getEditableText()) {
			// When kickWhiteSpace finds a space it calls setText, which re-enters this method. The
			// second pass finds no space and does the rest, so the checks below run twice for that
			// edit.
			kickWhiteSpace(mUsernameTxt, s);
			String str = "";
			if (s != null) {
				str = s.toString();
			}
			mClearUsernameBtn.setVisibility(mUsernameTxt.isFocused()
					&& (str.trim().length() > 0) ? View.VISIBLE
					: View.GONE);
			checkBtnEnable();
		} else if (s == mPasswordTxt.getEditableText()) {
			kickWhiteSpace(mPasswordTxt, s);
			String str = "";
			if (s != null) {
				str = s.toString().replace(" ", "");
			}
			mClearBtn.setVisibility((mPasswordTxt.isFocused()
					&& (str.trim().length() > 0) ? View.VISIBLE
					: View.GONE));
			checkBtnEnable();
		} else if (s == mVerifyCodeTxt.getEditableText()) {
			kickWhiteSpace(mVerifyCodeTxt, s);
			checkBtnEnable();
		} else if (s == mPhoneTxt.getEditableText()) {
			kickWhiteSpace(mPhoneTxt, s);
			String str = "";
			if (s != null) {
				str = s.toString();
			}
			mPhoneClearPhoneBtn.setVisibility((mPhoneTxt.isFocused()
					&& (str.trim().length() > 0) ? View.VISIBLE
					: View.GONE));
			checkPhoneBtnEnable();
		} else if (s == mPhonePasswordTxt.getEditableText()) {
			kickWhiteSpace(mPhonePasswordTxt, s);
			String str = "";
			if (s != null) {
				str = s.toString();
			}
			mPhoneClearBtn.setVisibility((mPhonePasswordTxt.isFocused()
					&& (str.trim().length() > 0) ? View.VISIBLE
					: View.GONE));
			checkPhoneBtnEnable();
		} else if (s == mPhoneVerifyCodeTxt.getEditableText()) {
			kickWhiteSpace(mPhoneVerifyCodeTxt, s);
			checkPhoneBtnEnable();
		}
	}

	private void refreshErrorMessage() {
		if (mNormalTipLayout.isShown()) {
			mErrorText.setText("");
			mNormalTipLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mWorkLayout
					.getLayoutParams();
			lp.topMargin = (int) getResources().getDimension(
					R.dimen.margin_top);
			mWorkLayout.setLayoutParams(lp);
			mNormalTipLayout.invalidate();
			mWorkLayout.invalidate();
		}
		if (mPhoneTipLayout.isShown()) {
			mPhoneErrorText.setText("");
			mPhoneTipLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhoneWorkLayout
					.getLayoutParams();
			lp.topMargin = (int) getResources().getDimension(
					R.dimen.margin_top);
			mPhoneWorkLayout.setLayoutParams(lp);
			mPhoneTipLayout.invalidate();
			mPhoneWorkLayout.invalidate();
		}
	}

	private void moveToTail(EditText editView) {
		if (editView != null) {
			String str = editView.getEditableText().toString();
			if (str.length() > 0)
				editView.setSelection(str.length());
		}
	}

	/**
	 * Removes every space from the field. The cursor is moved one place left of where it was,
	 * capped at the new length, which suits the usual case of one space typed just before the
	 * cursor. Example: typing a space into 'ab' at index 1 gives 'a b' with the cursor at 2; the
	 * text becomes 'ab' and the cursor moves to 1. When the old position is 0 or 1, the cursor is
	 * left wherever setText put it.
	 */
	private void kickWhiteSpace(EditText editText, Editable editable) {
		String str = "";
		if (editable != null) {
			str = editable.toString();
		}
		if (str.contains(" ")) {
			int selectionStart = editText.getSelectionStart();
			editText.setText(str.replace(" ", ""));
			if (selectionStart > 1)
				editText.setSelection(Math.min(selectionStart - 1, editText.getText().length()));
		}
	}

	/**
	 * Enables the normal login button only when the name passes Utils.isValid, the password passes
	 * Utils.isValidPassword, and either the verify row is GONE or the code passes Utils.isValid.
	 * Any other visibility of the row, VISIBLE or INVISIBLE, requires a code.
	 */
	private void checkBtnEnable() {
		String username = mUsernameTxt.getEditableText().toString();
		String password = mPasswordTxt.getEditableText().toString();
		String verifyCode = mVerifyCodeTxt.getEditableText().toString();
		int visible = mVeridyCodeLayout.getVisibility();
		if (Utils.isValid(username)
				&& Utils.isValidPassword(password)
				&& (visible == View.GONE || Utils
						.isValid(verifyCode))) {
			mLoginBtn.setEnabled(true);
		} else {
			mLoginBtn.setEnabled(false);
		}
	}

	/**
	 * Applies the same rule as checkBtnEnable to the phone tab's fields and button.
	 */
	private void checkPhoneBtnEnable() {
		String phone = mPhoneTxt.getEditableText().toString();
		String password = mPhonePasswordTxt.getEditableText().toString();
		String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
		int visible = mPhoneVeridyCodeLayout.getVisibility();
		if (Utils.isValid(phone)
				&& Utils.isValidPassword(password)
				&& (visible == View.GONE || Utils
						.isValid(verifyCode))) {
			mPhoneLoginBtn.setEnabled(true);
		} else {
			mPhoneLoginBtn.setEnabled(false);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.username:
			if (hasFocus) {
				Editable editable = mUsernameTxt.getEditableText();
				String str = "";
				if (editable != null) {
					str = mUsernameTxt.getEditableText().toString();
				}
				mClearUsernameBtn.setVisibility(str.length() > 0 ? View.VISIBLE
						: View.GONE);
			} else {
				mClearUsernameBtn.setVisibility(View.GONE);
			}
			break;
		case R.id.password:
			if (hasFocus) {
				Editable editable = mPasswordTxt.getEditableText();
				String str = "";
				if (editable != null) {
					str = editable.toString();
				}
				mClearBtn.setVisibility(str.length() > 0 ? View.VISIBLE
						: View.GONE);
			} else {
				mClearBtn.setVisibility(View.GONE);
			}
			break;
		case R.id.phone_password:
			if (hasFocus) {
				Editable editable = mPhonePasswordTxt.getEditableText();
				String str = "";
				if (editable != null) {
					str = editable.toString();
				}
				mPhoneClearBtn.setVisibility(str.length() > 0 ? View.VISIBLE
						: View.INVISIBLE);
			} else {
				mPhoneClearBtn.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.phone:
			if (hasFocus) {
				Editable editable = mPhoneTxt.getEditableText();
				String str = "";
				if (editable != null) {
					str = editable.toString();
				}
				mPhoneClearPhoneBtn
						.setVisibility(str.length() > 0 ? View.VISIBLE
								: View.INVISIBLE);
			} else {
				mPhoneClearPhoneBtn.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	/**
	 * Forwards a verify image result to mHandler as MSG_VERIFYCODE_CALL_BACK, tagged with the tab
	 * it was created for. A failure carries its code and a null payload; a success carries its
	 * code and a payload that handleVerifyCodeCallBack reads as a byte array.
	 */
	class VerifyCodeCallBack implements SapiCallBack {

		private boolean isNormal = true;

		public VerifyCodeCallBack(boolean isNormal) {
			this.isNormal = isNormal;
		}

		@Override
		public void onFailure(int errorCode) {
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_VERIFYCODE_CALL_BACK, isNormal ? TAB_NORMAL : TAB_PHONE,
					errorCode, null));
		}

		@Override
		public void onSuccess(int resultCode, Object obj) {
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_VERIFYCODE_CALL_BACK, isNormal ? TAB_NORMAL : TAB_PHONE,
					resultCode, obj));
		}
	}
	
	/**
	 * Forwards login results the same way as VerifyCodeCallBack, posted as MSG_LOGIN_CALL_BACK; on
	 * code 0 the payload is read as a LoginResponse.
	 */
	class LoginCallBack implements SapiCallBack {

		private boolean isNormal = true;

		public LoginCallBack(boolean isNormal) {
			this.isNormal = isNormal;
		}

		@Override
		public void onFailure(int errorCode) {
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_LOGIN_CALL_BACK, isNormal ? TAB_NORMAL : TAB_PHONE,
					errorCode, null));
		}

		@Override
		public void onSuccess(int resultCode, Object obj) {
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_LOGIN_CALL_BACK, isNormal ? TAB_NORMAL : TAB_PHONE,
					resultCode, obj));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		NetdiskLog.i(TAG, "onActivityResult:requestCode:" + requestCode + ":resultCode:"
				+ resultCode + ":data:" + data);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILL_UNAME) {
			if (resultCode == RESULT_OK) {
				LoginResponse response = mLoginResponse;
				// Username, bduss, ptoken and stoken come from the child's extras, while uid,
				// email, auth and weakpass come from the stored response. The merged bundle is
				// added to the returned Intent itself, so its other extras are passed back as
				// well.
				Bundle requestBundle = data.getExtras();
				Bundle bundle = new Bundle();
				bundle.putString(LoginActivity.KEY_USERNAME,
						requestBundle.getString(LoginActivity.KEY_USERNAME));
				if (mCurrentTab == TAB_NORMAL)
					bundle.putString(LoginActivity.KEY_PASSWORD, mPasswordTxt
							.getEditableText().toString());
				else
					bundle.putString(LoginActivity.KEY_PASSWORD,
							mPhonePasswordTxt.getEditableText().toString());
				bundle.putString(LoginActivity.KEY_UID, response.mUid);
				bundle.putString(LoginActivity.KEY_BDUSS,
						requestBundle.getString(LoginActivity.KEY_BDUSS));
				bundle.putString(LoginActivity.KEY_EMAIL, response.mEmail);
				bundle.putString(LoginActivity.KEY_PTOKEN,
						requestBundle.getString(LoginActivity.KEY_PTOKEN));
				bundle.putString(LoginActivity.KEY_STOKEN,
						requestBundle.getString(LoginActivity.KEY_STOKEN));
				bundle.putString(LoginActivity.KEY_AUTH, response.mAuth);
				bundle.putString(LoginActivity.KEY_WEAKPASS, ""
						+ response.mWeakPass);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				LoginResponse response = mLoginResponse;
				// The cancel path still returns RESULT_OK, built only from the first login
				// response and the current tab's password field, with no username entry.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (mCurrentTab == TAB_NORMAL)
					bundle.putString(LoginActivity.KEY_PASSWORD, mPasswordTxt
							.getEditableText().toString());
				else
					bundle.putString(LoginActivity.KEY_PASSWORD,
							mPhonePasswordTxt.getEditableText().toString());
				bundle.putString(LoginActivity.KEY_UID, response.mUid);
				bundle.putString(LoginActivity.KEY_BDUSS, response.mBduss);
				bundle.putString(LoginActivity.KEY_EMAIL, response.mEmail);
				bundle.putString(LoginActivity.KEY_PTOKEN, response.mPtoken);
				bundle.putString(LoginActivity.KEY_STOKEN, response.mStoken);
				bundle.putString(LoginActivity.KEY_AUTH, response.mAuth);
				bundle.putString(LoginActivity.KEY_WEAKPASS, ""
						+ response.mWeakPass);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (requestCode == REQUEST_REGIST) {
			if (resultCode == RESULT_OK) {
				// Registration hands back its own tokens and credentials, and these are copied key
				// by key into a fresh result bundle.
				Bundle bundle = data.getExtras();
				String username = bundle.getString(LoginActivity.KEY_USERNAME);
				String password = bundle.getString(LoginActivity.KEY_PASSWORD);
				bundle.getString("phone_num");
				String bduss = bundle.getString(LoginActivity.KEY_BDUSS);
				String ptoken = bundle.getString(LoginActivity.KEY_PTOKEN);
				String stoken = bundle.getString(LoginActivity.KEY_STOKEN);
				String uid = bundle.getString(LoginActivity.KEY_UID);

				Intent intent = new Intent();
				Bundle bundle2 = new Bundle();
				bundle2.putString(LoginActivity.KEY_USERNAME, username);
				bundle2.putString(LoginActivity.KEY_PASSWORD, password);
				bundle2.putString(LoginActivity.KEY_UID, uid);
				bundle2.putString(LoginActivity.KEY_BDUSS, bduss);
				bundle2.putString(LoginActivity.KEY_EMAIL, null);
				bundle2.putString(LoginActivity.KEY_PTOKEN, ptoken);
				bundle2.putString(LoginActivity.KEY_STOKEN, stoken);
				bundle2.putString(LoginActivity.KEY_AUTH, null);
				bundle2.putString(LoginActivity.KEY_WEAKPASS, null);
				intent.putExtras(bundle2);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (requestCode == REQUEST_OTHER_REGIST) {
			if (resultCode == RESULT_OK) {
				handleOtherAuth(data);
			}
		}
	}
	
	/**
	 * Reads the AuthBean stored under the authSerializable extra, packs it with makeBundle,
	 * records statistics with countAuthBean, and returns it as RESULT_OK before finishing.
	 */
	public void handleOtherAuth(Intent data) {
		AuthBean authBean = (AuthBean) data.getSerializableExtra("authSerializable");
		Intent intent = new Intent();
		Bundle bundle = makeBundle(authBean);
		authBean.toString();
		
		NetdiskLog.i(TAG, "handleOtherAuth:countAuthBean:统计开始");
		countAuthBean(authBean);
		NetdiskLog.i(TAG, "handleOtherAuth:countAuthBean:统计结束");
		
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Maps an AuthBean to the same keys as a password login, leaving password, email, auth and
	 * weakpass null, and adds the third-party profile fields. isBinded is stored as text through
	 * String.valueOf, and the fristLogin key holds firstLogin.
	 */
	public Bundle makeBundle(AuthBean authBean) {
		Bundle bundle = new Bundle();
		bundle.putString(LoginActivity.KEY_USERNAME, authBean.passportUname);
		bundle.putString(LoginActivity.KEY_PASSWORD, null);
		bundle.putString(LoginActivity.KEY_UID, authBean.bduid);
		bundle.putString(LoginActivity.KEY_BDUSS, authBean.bduss);
		bundle.putString(LoginActivity.KEY_EMAIL, null);
		bundle.putString(LoginActivity.KEY_PTOKEN, authBean.phoenixToken);
		bundle.putString(LoginActivity.KEY_STOKEN, authBean.stoken);
		bundle.putString(LoginActivity.KEY_AUTH, null);
		bundle.putString(LoginActivity.KEY_WEAKPASS, null);
		bundle.putString("isBinded", String.valueOf(authBean.isBinded));
		bundle.putString("osSex", authBean.osSex);
		bundle.putString("osHeadurl", authBean.osHeadurl);
		bundle.putString("osType", authBean.osType);
		bundle.putString("osUsername", authBean.osUsername);
		bundle.putString("accountType", authBean.accountType);
		bundle.putString("fristLogin", authBean.firstLogin);
		return bundle;
	}
	
	/**
	 * Records statistics for a third-party login according to osType, using the same codes as the
	 * LOGINPLATFORM constants: 1, 2 and 15. For each platform, isBinded 0 records a new-user
	 * event, accountType '1' or '2' records one of two bind events, and a success event is both
	 * recorded and reported. An empty or unknown osType records nothing.
	 */
	public void countAuthBean(AuthBean authBean) {
		if (!TextUtils.isEmpty(authBean.osType) && "1".equals(authBean.osType)) {
			if (authBean.isBinded == 0) {
				NetdiskStatisticsLog.recordEvent("login_by_renren_new");
			}
			if ("1".equalsIgnoreCase(authBean.accountType)) {
				NetdiskStatisticsLog.recordEvent("login_3rd_silent_bind_by_renren");
			} else if ("2".equalsIgnoreCase(authBean.accountType)) {
				NetdiskStatisticsLog.recordEvent("login_3rd_bind_by_renren");
			}
			NetdiskStatisticsLog.recordEvent("login_by_renren_success");
			
			NetdiskStatisticsLog.reportEvent("login_by_renren_success");
		} else if (!TextUtils.isEmpty(authBean.osType) && "2".equals(authBean.osType)) {
			if (authBean.isBinded == 0) {
				NetdiskStatisticsLog.recordEvent("login_by_sina_new");
			}
			if ("1".equalsIgnoreCase(authBean.accountType)) {
				NetdiskStatisticsLog.recordEvent("login_3rd_silent_bind_by_sina");
			} else if ("2".equalsIgnoreCase(authBean.accountType)) {
				NetdiskStatisticsLog.recordEvent("login_3rd_bind_by_sina");
			}
			NetdiskStatisticsLog.recordEvent("login_by_sina_success");
			
			NetdiskStatisticsLog.reportEvent("login_by_sina_success");
		} else if (!TextUtils.isEmpty(authBean.osType) && "15".equals(authBean.osType)) {
			if (authBean.isBinded == 0) {
				NetdiskStatisticsLog.recordEvent("login_by_qq_new");
			}
			if ("1".equalsIgnoreCase(authBean.accountType)) {
				NetdiskStatisticsLog.recordEvent("login_3rd_silent_bind_by_qq");
			} else if ("2".equalsIgnoreCase(authBean.accountType)) {
				NetdiskStatisticsLog.recordEvent("login_3rd_bind_by_qq");
			}
			NetdiskStatisticsLog.recordEvent("login_by_qq_success");
			
			NetdiskStatisticsLog.reportEvent("login_by_qq_success");
		}
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void initView(Context mContext) {
	}
	

	@Override
	protected void initParam(Context mContext) {
	}
	

	@Override
	protected Handler initHandler() {
		return null;
	}
	

	@Override
	protected void initListener(Context mContext) {
	}
	
	public void otherLoginSina(View view) {
		// 登录统计
		NetdiskStatisticsLog.recordEvent("login_by_sina");
		// Each third-party button records its start event and passes its platform code, matching a
		// LOGINPLATFORM constant, to startOtherLogin.
		startOtherLogin(2);
	}

	public void otherLoginRenren(View view) {
		// 登录统计
		NetdiskStatisticsLog.recordEvent("login_by_renren");
		startOtherLogin(1);
	}

	public void otherLoginQQ(View view) {
		// 登录统计
		NetdiskStatisticsLog.recordEvent("login_by_qq");
		startOtherLogin(15);
	}
	
	/**
	 * Extra key and platform codes sent to OtherLoginActivity; countAuthBean compares osType
	 * against the same values written as strings.
	 */
	public static final String LOGINPLATFORM = "loginPlatform";
	public static final int LOGINPLATFORM_RENREN = 1;
	public static final int LOGINPLATFORM_SINA = 2;
	public static final int LOGINPLATFORM_QQ = 15;
	
	/**
	 * Keys of the result bundle that every sign-in path returns, whether from password,
	 * registration or third-party login.
	 */
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_UID = "uid";
	public static final String KEY_BDUSS = "bduss";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PTOKEN = "ptoken";
	public static final String KEY_STOKEN = "stoken";
	public static final String KEY_AUTH = "auth";
	public static final String KEY_WEAKPASS = "weakpass";
	
	/**
	 * Opens OtherLoginActivity for the given platform only when the network is connected;
	 * otherwise it shows a toast and stays on this screen. The result comes back as
	 * REQUEST_OTHER_REGIST.
	 */
	public void startOtherLogin(int loginPlatform) {
		if (!NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance())) {
			ToastUtils.showLongToast(this, R.string.network_exception_message);
		} else {
			Intent intent = new Intent(this, OtherLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(LOGINPLATFORM, loginPlatform);
			startActivityForResult(intent, REQUEST_OTHER_REGIST);
		}
	}
}
