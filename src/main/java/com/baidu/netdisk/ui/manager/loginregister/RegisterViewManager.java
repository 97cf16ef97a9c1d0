package com.baidu.netdisk.ui.manager.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.ui.LoginActivity;
import com.baidu.sapi2.ui.RegistActivity;

/**
 * Phone registration of the login/register screen. register checks that the number is free, then
 * has an SMS code sent to it and opens RegistActivity, where the code is entered. When that
 * registers the phone, its session goes back to the screen's caller as a RESULT_OK intent with the
 * LoginActivity.KEY_ extras and the screen closes. Answers of the passport come through the
 * register callbacks on mHandler; errors are shown as toasts.
 */
public class RegisterViewManager {

    private static final String TAG = "RegisterViewManager";

    /** Request code of RegistActivity, answered in onActivityResult. */
    public static final int REQUEST_REGIST = 2002;

    private final Activity mActivity;

    /** The requests whose answers are awaited; an answer of a replaced one is dropped. */
    RegisterDataCheckCallBack mRegDataCheckCallBack = null;
    RegisterSmsCodeCallBack mSmsCodeCallBack = null;
    RegisterVerifyCodeCallBack mVerifyCodeCallBack = null;

    final Handler mHandler;

    private String mPhone = null;
    /** Verify string the passport asked for before sending an SMS; null when none. */
    private String mVcodeStr = null;
    private Bitmap mVerifyCodeImage = null;

    public RegisterViewManager(Activity activity) {
        mActivity = activity;
        mHandler = new RegisterHandler(this);
    }

    /**
     * Starts registering a phone number: checks that it is well-formed and free.
     *
     * @return whether the request went out
     */
    public boolean register(String phone) {
        mPhone = phone == null ? "" : phone.trim();
        if (!Utils.isValidPhone(mPhone)) {
            ToastUtils.showToastById(R.string.phone_format_error);
            return false;
        }
        mVcodeStr = null;
        mRegDataCheckCallBack = new RegisterDataCheckCallBack(this);
        return SapiHelper.getInstance().regDataCheck(mRegDataCheckCallBack, mPhone, "phone", "1");
    }

    /**
     * Asks again for the SMS code, with the code of the verify image when one was asked for.
     */
    public boolean requestSmsCode(String verifyCode) {
        if (!Utils.isValidPhone(mPhone)) {
            return false;
        }
        mSmsCodeCallBack = new RegisterSmsCodeCallBack(this);
        boolean withCode = Utils.isValid(verifyCode) && Utils.isValid(mVcodeStr);
        return SapiHelper.getInstance().getSmsCode(mSmsCodeCallBack, mPhone,
                withCode ? verifyCode : null, withCode ? mVcodeStr : null);
    }

    /**
     * @return the verify image last received, or null
     */
    public Bitmap getVerifyCodeImage() {
        return mVerifyCodeImage;
    }

    /**
     * Code 0: the number is free, so the SMS code is asked for.
     */
    final void handleRegDataCheckCallBack(int errorCode, Object data) {
        switch (errorCode) {
            case 0:
                requestSmsCode(null);
                break;
            case 1:
                ToastUtils.showToastById(R.string.phone_format_error);
                break;
            case 160105:
                ToastUtils.showToastById(R.string.username_exist);
                break;
            case -200:
                ToastUtils.showToastById(R.string.network_fail);
                break;
            default:
                NetdiskLog.e(TAG, "regDataCheck errorCode=" + errorCode);
                ToastUtils.showToastById(R.string.unknown_error);
                break;
        }
    }

    /**
     * Code 0: the SMS went out, so the code can be entered in RegistActivity. 257 and 110031 carry
     * the verify string of a picture code to enter first.
     */
    final void handleSmsCodeCallBack(int errorCode, Object data) {
        switch (errorCode) {
            case 0:
                Intent intent = new Intent(mActivity, RegistActivity.class);
                intent.putExtra("phone_num", mPhone);
                mActivity.startActivityForResult(intent, REQUEST_REGIST);
                break;
            case 257:
            case 110031:
                if (data instanceof String && Utils.isValid((String) data)) {
                    mVcodeStr = (String) data;
                    mVerifyCodeCallBack = new RegisterVerifyCodeCallBack(this);
                    SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, mVcodeStr);
                }
                ToastUtils.showToastById(errorCode == 257 ? R.string.verifycode_hint
                        : R.string.verifycode_input_error);
                break;
            case 1:
                ToastUtils.showToastById(R.string.phone_format_error);
                break;
            case 160105:
                ToastUtils.showToastById(R.string.username_exist);
                break;
            case -200:
                ToastUtils.showToastById(R.string.network_fail);
                break;
            default:
                NetdiskLog.e(TAG, "getSmsCode errorCode=" + errorCode);
                ToastUtils.showToastById(R.string.unknown_error);
                break;
        }
    }

    /**
     * Code 0 carries the verify image as bytes; anything else leaves the old image.
     */
    final void handleVerifyCodeCallBack(int errorCode, Object data) {
        if (errorCode == 0 && data instanceof byte[]) {
            byte[] image = (byte[]) data;
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            if (bitmap != null) {
                mVerifyCodeImage = bitmap;
            }
        } else {
            ToastUtils.showToastById(errorCode == -200 ? R.string.network_fail : R.string.unknown_error);
        }
    }

    /**
     * The answer of RegistActivity: with RESULT_OK its session is handed back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_REGIST || resultCode != Activity.RESULT_OK || data == null
                || data.getExtras() == null) {
            return;
        }
        Bundle extras = data.getExtras();
        Bundle bundle = new Bundle();
        bundle.putString(LoginActivity.KEY_USERNAME, extras.getString(LoginActivity.KEY_USERNAME));
        bundle.putString(LoginActivity.KEY_PASSWORD, extras.getString(LoginActivity.KEY_PASSWORD));
        bundle.putString(LoginActivity.KEY_UID, extras.getString(LoginActivity.KEY_UID));
        bundle.putString(LoginActivity.KEY_BDUSS, extras.getString(LoginActivity.KEY_BDUSS));
        bundle.putString(LoginActivity.KEY_EMAIL, null);
        bundle.putString(LoginActivity.KEY_PTOKEN, extras.getString(LoginActivity.KEY_PTOKEN));
        bundle.putString(LoginActivity.KEY_STOKEN, extras.getString(LoginActivity.KEY_STOKEN));
        bundle.putString(LoginActivity.KEY_AUTH, null);
        bundle.putString(LoginActivity.KEY_WEAKPASS, null);
        bundle.putString("phone_num", extras.getString("phone_num"));
        Intent result = new Intent();
        result.putExtras(bundle);
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    }
}
