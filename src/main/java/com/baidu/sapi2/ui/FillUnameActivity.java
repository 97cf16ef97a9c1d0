/*
 * Collects a username for an account that already has session credentials, and submits it through
 * the shared SapiHelper singleton. onStart reads the bduss and ptoken values plus an email or
 * phone number from the launching intent, and finishes the screen when they are unusable.
 * afterTextChanged strips spaces and enables the done button only for text that
 * Utils.isValidUsername accepts. Clicking done calls fillUname, which hands a FillUnameCallBack to
 * the helper; the callback posts the result through mHandler, so handleFillUnameCallBack runs on
 * the main thread. mIsFilling, kept by setupFilling, locks the form while a request is pending and
 * lets the back key cancel it.
 */
package com.baidu.sapi2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.SapiRequestCallback;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.FillUnameResponse;

public class FillUnameActivity extends TitleActivity implements
		TextWatcher,View.OnFocusChangeListener{
	
	/**
	 * Extra keys: email, phone number, bduss and ptoken are read from the launching intent in
	 * onStart, while bduss, ptoken, stoken and username name the result extras set on success.
	 */
	public static final String KEY_EMAIL        = "email";
	public static final String KEY_PHONE_NUM    = "phone_num";
	public static final String KEY_BDUSS        = "bduss";
	public static final String KEY_PTOKEN       = "ptoken";
	public static final String KEY_STOKEN       = "stoken";
	public static final String KEY_USERNAME     = "username";
	
	/**
	 * Copied from the intent in onStart and passed unchanged to fillUname; they stay null if the
	 * intent carries no extras.
	 */
	private String mBduss                       = null;
	private String mPtoken                      = null;
	private String mEmail                       = null;
	private String mPhoneNum                    = null;
	
	/**
	 * Message.what value that routes request results from the callback to mHandler.
	 */
	private static final int MSG_FILL_UNAME_CALL_BACK = 1;
	
	private TextView mAccountTipText            = null;  
	private TextView mAccountText               = null;
	private EditText mUsernameTxt               = null;
	private Button mClearBtn                    = null;
	private RelativeLayout mDoneBtn             = null;
	private TextView mDoneText                  = null;
	private ImageView mLoading                  = null;
	private AnimationDrawable mLoadingDrawable  = null;
	
	private LinearLayout mErrorTipLayout        = null;
	private LinearLayout mWorkLayout            = null;
	private TextView mErrorText                 = null;
	private LinearLayout mNormalTipLayout       = null;
	
	/**
	 * Replaced with a new instance on every submission in fillUname.
	 */
	FillUnameCallBack mFillUnameCallBack        = null;
	
	
	/**
	 * True from a started submit until the result is handled; onKeyDown and fillUname read it to
	 * cancel the pending request.
	 */
	private boolean mIsFilling                  = false;
	
	/**
	 * Created with the activity, so results posted by FillUnameCallBack are handled on the thread
	 * that owns the views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FILL_UNAME_CALL_BACK:
				handleFillUnameCallBack(msg.arg1, msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Adapter from the helper's callback interface to mHandler; it touches no views, so view
	 * updates happen on the handler's thread whichever thread delivers the response.
	 */
	private class FillUnameCallBack implements SapiRequestCallback {

		@Override
		public void onStartExecute() {
		}

		@Override
		public void onResponseExecute(final int code, final Object obj) {
			// The result code goes in arg1 and the response object in obj; handleMessage unpacks
			// them the same way.
			Message message = Message.obtain();
			message.what = MSG_FILL_UNAME_CALL_BACK;
			message.arg1 = code;
			message.obj = obj;
			mHandler.sendMessage(message);
		}

	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filluname);
        setupViews();
        
        // Records a statistics event each time the screen is created.
        NetdiskStatisticsLog.logEvent("mtj_l_5");
    }
	
	/**
	 * Looks up the views, registers this activity as text, focus and click listener, and sets the
	 * idle state: form enabled, normal tip shown, done button gated by the current text.
	 */
	@Override
	protected void setupViews() {
		super.setupViews();
		// Only the left (back) title button is shown; the right one stays invisible.
		setBtnText(R.string.back, R.string.back);
		setBtnVisibility(View.VISIBLE, View.INVISIBLE);
		setTitleText(R.string.filluname);
		
		mAccountTipText = (TextView) findViewById(R.id.login_account_tip);
		mAccountText = (TextView )findViewById(R.id.login_account);
		
		mErrorTipLayout = (LinearLayout)findViewById(R.id.error_tip);
		mNormalTipLayout = (LinearLayout) findViewById(R.id.normal_tip);
		
		mUsernameTxt = (EditText) findViewById(R.id.username);
		mUsernameTxt.addTextChangedListener(this);
		mUsernameTxt.setOnFocusChangeListener(this);
		mClearBtn = (Button) findViewById(R.id.clear_username);
		mClearBtn.setOnClickListener(this);
		
		mDoneBtn = (RelativeLayout) findViewById(R.id.done);
		mDoneText = (TextView)findViewById(R.id.done_text);
		mDoneBtn.setOnClickListener(this);
		
		mLoading = (ImageView) findViewById(R.id.loading);
        // The spinner animation is the ImageView's background, so the layout must set an
        // AnimationDrawable there or this cast fails.
        mLoadingDrawable = (AnimationDrawable) mLoading.getBackground();
		
		mErrorText = (TextView) findViewById(R.id.error_text);
		mWorkLayout = (LinearLayout) findViewById(R.id.worklayout);
		
		// Order matters: setupFilling(false) enables the done button, then checkBtnEnable disables
		// it again unless the field already holds a valid username.
		setupFilling(false);
		setupErrorText(false, 0);
		checkBtnEnable();
		
	}
	
	/**
	 * Runs on every start. Email is preferred for display: with valid bduss, ptoken and email the
	 * email is shown; otherwise the phone number is shown if it and the tokens are valid; if
	 * neither set is complete the activity finishes.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mBduss = bundle.getString(KEY_BDUSS);
            mEmail = bundle.getString(KEY_EMAIL);
            mPtoken = bundle.getString(KEY_PTOKEN);
            mPhoneNum = bundle.getString(KEY_PHONE_NUM);
            if(Utils.isValid(mBduss) && Utils.isValid(mPtoken) && Utils.isValid(mEmail)){
            	mAccountTipText.setText(R.string.login_account_tip);
            	mAccountText.setText(mEmail);
            }else if(Utils.isValid(mBduss) && Utils.isValid(mPtoken) && Utils.isValid(mPhoneNum)){
            	mAccountTipText.setText(R.string.login_account_tip);
            	mAccountText.setText(mPhoneNum);
            }else{
	            // Finishing without setResult leaves the default canceled result; return skips the
	            // rest of onStart.
	            finish();
				return;
            }
            
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


	/**
	 * The title-bar back button reports RESULT_CANCELED explicitly before finishing.
	 */
	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * While a request is pending, the back key cancels it and is consumed, so the activity stays
	 * open; otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && mIsFilling){
		    NetdiskLog.info("sapi","mIsFilling = " + mIsFilling);
		    // The form stays in its filling state until handleFillUnameCallBack calls
		    // setupFilling(false).
		    SapiHelper.getInstance().cancelRequest();
			ret = true;
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		// Base-class handling runs before this screen's own ids are checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.done:
			fillUname();
			break;
		case R.id.clear_username:
			// setText fires afterTextChanged, which hides the clear button for the now-blank text
			// and re-runs checkBtnEnable.
			mUsernameTxt.setText("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * INVISIBLE keeps the spinner's layout space when it is hidden.
	 */
	private void setupLoading(boolean isLoading){
		if(isLoading){
			mLoading.setVisibility(View.VISIBLE);
			mLoadingDrawable.start();
		}else{
			mLoading.setVisibility(View.INVISIBLE);
			mLoadingDrawable.stop();
		}
	}
	
	/**
	 * Shows either the error tip or the normal tip, never both; errorTextRes is read only when
	 * isError is true, so callers pass 0 otherwise.
	 */
	private void setupErrorText(boolean isError,int errorTextRes){
		if(isError){
			mErrorTipLayout.setVisibility(View.VISIBLE);
			mNormalTipLayout.setVisibility(View.GONE);
			mErrorText.setText(errorTextRes);
		}else{
			mErrorTipLayout.setVisibility(View.GONE);
			mNormalTipLayout.setVisibility(View.VISIBLE);
			mErrorText.setText(null);
		}
		// Forces both tips and the enclosing work layout to redraw.
		mErrorTipLayout.invalidate();
		mNormalTipLayout.invalidate();
		mWorkLayout.invalidate();
	}
	
	/**
	 * The only place that sets mIsFilling, so the flag and the locked-form look always change
	 * together.
	 */
	private void setupFilling(boolean isFilling){
	    mIsFilling = isFilling;
		if(isFilling){
			mUsernameTxt.setEnabled(false);
			setupLoading(true);
			mDoneBtn.setEnabled(false);
			mDoneText.setText(R.string.filling);
		}else{
			mUsernameTxt.setEnabled(true);
			setupLoading(false);
			// In the idle branch done is enabled regardless of the text; the next text change
			// re-gates it through checkBtnEnable.
			mDoneBtn.setEnabled(true);
			mDoneText.setText(R.string.done);
		}
	}
	
	
	
	/**
	 * Unlocks the form first, then maps the code. 0 with a response returns the new tokens and the
	 * typed username as RESULT_OK; -200 shows the network message; the listed server codes show
	 * specific messages; any other code shows the unknown-error text. A 0 code with a null
	 * response leaves the screen open.
	 */
	final void handleFillUnameCallBack(int code, Object obj) {
	    NetdiskLog.info("sapi","code = " + code);
		setupFilling(false);
		switch (code) {
		case 0:
			// Assumes the helper passes a FillUnameResponse whenever the code is 0.
			FillUnameResponse fillUnameResponse = (FillUnameResponse) obj;
			if(fillUnameResponse != null){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_BDUSS, fillUnameResponse.mBduss);
				bundle.putString(KEY_PTOKEN, fillUnameResponse.mPtoken);
				bundle.putString(KEY_STOKEN, fillUnameResponse.mStoken);
				// Taken from the field, not the response; the field was disabled while filling, so
				// it still holds the submitted text.
				bundle.putString(KEY_USERNAME, mUsernameTxt.getEditableText().toString());
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		// Errors about the chosen name refocus the field so it can be edited at once; 160111 shows
		// the same message as 160105.
		case 160105:
			setupErrorText(true, R.string.username_exist);
			mUsernameTxt.requestFocus();
			break;
		case 160104:
			setupErrorText(true, R.string.user_has_username);
			mUsernameTxt.requestFocus();
			break;
		case 160110:
			setupErrorText(true, R.string.username_limit);
			mUsernameTxt.requestFocus();
			break;
		// Session-related failures show a message but leave focus unchanged.
		case 160107:
			setupErrorText(true, R.string.relogin_failed);
			break;
		case 160106:
			setupErrorText(true, R.string.force_offline_failed);
			break;
		case 160111:
			setupErrorText(true, R.string.username_exist);
			mUsernameTxt.requestFocus();
			break;
		case -200:
			setupErrorText(true, R.string.network_fail);
			break;
		default:
			setupErrorText(true, R.string.unknown_error);
			break;
		}
	}
	
	/**
	 * Sends the field text with the stored bduss and ptoken. Any pending request is cancelled
	 * first and a fresh callback is created; the form locks only if the helper reports that the
	 * request started, and on false nothing changes on screen.
	 */
	private void fillUname(){
		String bduss = mBduss;
		String ptoken = mPtoken;
		String username = mUsernameTxt.getEditableText().toString(); 
		NetdiskLog.info("sapi","username = " + username);
		if(mIsFilling){
		    SapiHelper.getInstance().cancelRequest();
		}
		mFillUnameCallBack = new FillUnameCallBack();
		boolean result = SapiHelper.getInstance().fillUname(mFillUnameCallBack, bduss, ptoken, username);
		NetdiskLog.info("sapi","phone reg success = " + result);
		if(result){
			setupFilling(true);
			// Losing focus also hides the clear button through onFocusChange.
			mUsernameTxt.clearFocus();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * Ignores editables other than the username field's. Spaces are removed first; then the clear
	 * button shows only while the field is focused and holds non-blank text, and the done button
	 * is re-gated.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(s == mUsernameTxt.getEditableText()){
			// kickWhiteSpace calls setText, which re-enters this method with the new text; typing
			// "a b" becomes "ab", the nested call finds no space and does nothing further, so it
			// nests one level deep.
			kickWhiteSpace(mUsernameTxt, s);
			String str = (s != null?s.toString(): "");
			mClearBtn.setVisibility(mUsernameTxt.isFocused() && str.trim().length() > 0? View.VISIBLE : View.GONE);
			checkBtnEnable();
		}
	}
	
	/**
	 * Removes only the plain space character; tabs and other whitespace are kept.
	 */
	private void kickWhiteSpace(EditText txt, Editable string){
		String str = (string != null?string.toString(): "");
		if(str.contains(" ")){
			txt.setText(str.replace(" ", ""));
		}
	}
	
	/**
	 * Done is enabled exactly when Utils.isValidUsername accepts the current text.
	 */
	private void checkBtnEnable(){
		String username = mUsernameTxt.getEditableText().toString();
		if(Utils.isValidUsername(username)){
			mDoneBtn.setEnabled(true);
		}else{
			mDoneBtn.setEnabled(false);
		}
	}

	/**
	 * On focus gain the clear button shows for any non-empty text; on focus loss it is always
	 * hidden.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.username:
				if(hasFocus){
					Editable editable = mUsernameTxt.getEditableText();
					String str = (editable != null?editable.toString(): "");
					mClearBtn.setVisibility(str.length() > 0? View.VISIBLE : View.GONE);
				}else {
					mClearBtn.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
		
	}

    /**
     * Base-class hooks left as defaults here; the views are built in onCreate and setupViews
     * instead.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(Context context) {
        
    }

    @Override
    protected void initParam(Context context) {
        
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        
    }
}
