package com.baidu.netdisk.ui.manager.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.ui.FillUnameActivity;
import com.baidu.sapi2.ui.LoginActivity;

/**
 * Sign-in of the login/register screen, with a user name (normal) or a phone number. A request
 * answers through LoginCallBack on mHandler; on success the session goes back to the screen's
 * caller as a RESULT_OK intent with the LoginActivity.KEY_ extras (username, password, uid, bduss,
 * email, ptoken, stoken, auth, weakpass) and the screen closes. An account without a user name is
 * first sent to FillUnameActivity. Errors are shown as toasts.
 */
public class LoginViewManager {

    private static final String TAG = "LoginViewManager";

    /** Request code of FillUnameActivity, answered in onActivityResult. */
    public static final int REQUEST_FILL_UNAME = 2001;

    static final int MSG_LOGIN_CALL_BACK = 1;
    static final int MSG_VERIFYCODE_CALL_BACK = 2;

    private final Activity mActivity;

    /** The request whose answer is awaited; an answer of a replaced one is dropped. */
    LoginCallBack mLoginCallBack = null;
    LoginVerifyCodeCallBack mVerifyCodeCallBack = null;

    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_CALL_BACK:
                    handleLoginCallBack(msg.arg1 == 1, msg.arg2, msg.obj);
                    break;
                case MSG_VERIFYCODE_CALL_BACK:
                    handleVerifyCodeCallBack(msg.arg1 == 1, msg.arg2, msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean mIsLogining = false;
    private String mLoginName = null;
    private String mPassword = null;
    /** Verify string the passport asked for, sent with the next sign-in; null when none. */
    private String mVcodeStr = null;
    private Bitmap mVerifyCodeImage = null;
    /** Answer kept while FillUnameActivity is open. */
    private LoginResponse mLoginResponse = null;

    public LoginViewManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Signs in. A sign-in still running is dropped first.
     *
     * @param isNormal true for a user name (or e-mail), false for a phone number
     * @param verifyCode the code of the verify image when one was asked for, else null
     * @return whether the request went out
     */
    public boolean login(boolean isNormal, String loginName, String password, String verifyCode) {
        if (mIsLogining) {
            SapiHelper.getInstance().cancelRequest();
        }
        mLoginName = loginName == null ? "" : loginName.trim();
        mPassword = password;
        mLoginCallBack = new LoginCallBack(this, isNormal);
        String vcodeStr = Utils.isValid(verifyCode) ? mVcodeStr : null;
        boolean sent = SapiHelper.getInstance().login(mLoginCallBack, !isNormal, mLoginName, password,
                vcodeStr, vcodeStr == null ? null : verifyCode);
        mIsLogining = sent;
        return sent;
    }

    /**
     * Asks for a new verify image for the pending verify string.
     */
    public boolean refreshVerifyCode(boolean isNormal) {
        if (!Utils.isValid(mVcodeStr)) {
            return false;
        }
        mVerifyCodeCallBack = new LoginVerifyCodeCallBack(this, isNormal);
        return SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, mVcodeStr);
    }

    /**
     * Drops the answer of the sign-in running, if any.
     */
    public void cancel() {
        if (mIsLogining) {
            SapiHelper.getInstance().cancelRequest();
            mLoginCallBack = null;
            mIsLogining = false;
        }
    }

    public boolean isLogining() {
        return mIsLogining;
    }

    /**
     * @return the verify image last received, or null
     */
    public Bitmap getVerifyCodeImage() {
        return mVerifyCodeImage;
    }

    /**
     * Code 0 hands the session back; every other code ends the sign-in with a message.
     */
    final void handleLoginCallBack(boolean isNormal, int errorCode, Object data) {
        mIsLogining = false;
        switch (errorCode) {
            case 0:
                LoginResponse response = (LoginResponse) data;
                if (response == null) {
                    ToastUtils.showToastById(R.string.unknown_error);
                    break;
                }
                mVcodeStr = null;
                NetdiskStatisticsLog.reportEvent("click_all_login_and_success");
                NetdiskStatisticsLog.reportEvent(isNormal ? "click_login_and_success"
                        : "click_phone_login_and_success");
                if (!Utils.isValid(response.mUsername)) {
                    startFillUname(isNormal, response);
                } else {
                    finishWithSession(response.mUsername, response.mBduss, response.mPtoken,
                            response.mStoken, response);
                }
                break;
            case 1:
                ToastUtils.showToastById(isNormal ? R.string.username_format_error : R.string.phone_format_error);
                break;
            case 2:
                ToastUtils.showToastById(isNormal ? R.string.username_not_exists : R.string.phone_not_exists);
                break;
            case 4:
                ToastUtils.showToastById(R.string.password_wrong);
                break;
            case 6:
            case 257:
                // The passport wants (another) verify code: keep its string and fetch the image.
                LoginResponse vcodeResponse = (LoginResponse) data;
                if (vcodeResponse != null && Utils.isValid(vcodeResponse.mVcodeStr)) {
                    mVcodeStr = vcodeResponse.mVcodeStr;
                    refreshVerifyCode(isNormal);
                }
                ToastUtils.showToastById(errorCode == 6 ? R.string.verifycode_input_error : R.string.verifycode_hint);
                break;
            case 16:
                ToastUtils.showToastById(R.string.cannot_login);
                break;
            case 110024:
                ToastUtils.showToastById(R.string.account_not_activate);
                break;
            case 110031:
                ToastUtils.showToastById(R.string.verifycode_input_error);
                break;
            case 120013:
                ToastUtils.showToastById(R.string.password_format_error);
                break;
            case -105:
            case -200:
                NetdiskLog.e(TAG, "errorCode=" + errorCode);
                ToastUtils.showToastById(R.string.network_fail);
                break;
            default:
                ToastUtils.showToastById(R.string.unknown_error);
                break;
        }
    }

    /**
     * Code 0 carries the verify image as bytes; anything else leaves the old image.
     */
    final void handleVerifyCodeCallBack(boolean isNormal, int errorCode, Object data) {
        if (errorCode == 0 && data instanceof byte[]) {
            byte[] image = (byte[]) data;
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            if (bitmap != null) {
                mVerifyCodeImage = bitmap;
            }
        } else if (errorCode == -200) {
            ToastUtils.showToastById(R.string.network_fail);
        } else {
            ToastUtils.showToastById(R.string.cannot_login);
        }
    }

    /**
     * The answer of FillUnameActivity: with RESULT_OK the session it renewed is handed back under
     * the new user name; when cancelled, the session of the sign-in is handed back as it was.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILL_UNAME || mLoginResponse == null) {
            return;
        }
        LoginResponse response = mLoginResponse;
        mLoginResponse = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            finishWithSession(extras.getString(FillUnameActivity.KEY_USERNAME),
                    extras.getString(FillUnameActivity.KEY_BDUSS),
                    extras.getString(FillUnameActivity.KEY_PTOKEN),
                    extras.getString(FillUnameActivity.KEY_STOKEN), response);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finishWithSession(response.mUsername, response.mBduss, response.mPtoken, response.mStoken,
                    response);
        }
    }

    private void startFillUname(boolean isNormal, LoginResponse response) {
        Intent intent = new Intent(mActivity, FillUnameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FillUnameActivity.KEY_BDUSS, response.mBduss);
        intent.putExtra(FillUnameActivity.KEY_PTOKEN, response.mPtoken);
        if (isNormal) {
            intent.putExtra(FillUnameActivity.KEY_EMAIL, mLoginName);
        } else {
            intent.putExtra(FillUnameActivity.KEY_PHONE_NUM, mLoginName);
        }
        mLoginResponse = response;
        mActivity.startActivityForResult(intent, REQUEST_FILL_UNAME);
    }

    private void finishWithSession(String username, String bduss, String ptoken, String stoken,
            LoginResponse response) {
        Bundle bundle = new Bundle();
        bundle.putString(LoginActivity.KEY_USERNAME, username);
        bundle.putString(LoginActivity.KEY_PASSWORD, mPassword);
        bundle.putString(LoginActivity.KEY_UID, response.mUid);
        bundle.putString(LoginActivity.KEY_BDUSS, bduss);
        bundle.putString(LoginActivity.KEY_EMAIL, response.mEmail);
        bundle.putString(LoginActivity.KEY_PTOKEN, ptoken);
        bundle.putString(LoginActivity.KEY_STOKEN, stoken);
        bundle.putString(LoginActivity.KEY_AUTH, response.mAuth);
        bundle.putString(LoginActivity.KEY_WEAKPASS, String.valueOf(response.mWeakPass));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }
}
