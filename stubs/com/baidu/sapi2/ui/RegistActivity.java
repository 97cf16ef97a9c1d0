/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the SDK's phone
 * registration screen. It registers with the in-memory stand-in passport (LocalPassport); as there
 * is no SMS here, the SMS code it sends is shown on the screen. */
package com.baidu.sapi2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.LocalPassport;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.model.PhoneRegResponse;

/**
 * Phone registration: the user gets an SMS code for a phone number and registers with it. The
 * code becomes the new account's password. A caller may pass the number as extra phone_num. On success the result (RESULT_OK) carries the keys of
 * LoginActivity: username (empty until one is filled in), password, phone_num, uid, bduss, ptoken
 * and stoken.
 */
public class RegistActivity extends Activity implements View.OnClickListener {

    private EditText mPhoneTxt;
    private EditText mSmsCodeTxt;
    private Button mSmsBtn;
    private Button mRegistBtn;
    private TextView mTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.regist);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        mPhoneTxt = new EditText(this);
        mPhoneTxt.setHint("手机号");
        mPhoneTxt.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(mPhoneTxt);

        mSmsBtn = new Button(this);
        mSmsBtn.setText("获取短信验证码");
        mSmsBtn.setOnClickListener(this);
        root.addView(mSmsBtn);

        mSmsCodeTxt = new EditText(this);
        mSmsCodeTxt.setHint("短信验证码");
        mSmsCodeTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(mSmsCodeTxt);

        mRegistBtn = new Button(this);
        mRegistBtn.setText(R.string.regist);
        mRegistBtn.setOnClickListener(this);
        root.addView(mRegistBtn);

        mTipText = new TextView(this);
        root.addView(mTipText);

        setContentView(root);

        // A caller that already had the SMS code sent passes the phone number.
        String phone = getIntent() == null ? null : getIntent().getStringExtra("phone_num");
        if (phone != null) {
            mPhoneTxt.setText(phone);
            String sent = LocalPassport.getInstance().lastSmsCode(phone);
            if (sent != null) {
                mTipText.setText("短信验证码: " + sent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final String phone = mPhoneTxt.getText().toString().trim();
        if (v == mSmsBtn) {
            mSmsBtn.setEnabled(false);
            LocalPassport.getInstance().getSmsCode(new SapiCallBack() {
                @Override
                public void onEvent(final int event, Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSmsCodeSent(phone, event);
                        }
                    });
                }
            }, phone, null, null);
        } else if (v == mRegistBtn) {
            final String smsCode = mSmsCodeTxt.getText().toString().trim();
            mRegistBtn.setEnabled(false);
            LocalPassport.getInstance().phoneReg(new SapiCallBack() {
                @Override
                public void onEvent(final int event, final Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRegistered(phone, smsCode, event, (PhoneRegResponse) data);
                        }
                    });
                }
            }, phone, null, null, smsCode);
        }
    }

    final void onSmsCodeSent(String phone, int code) {
        mSmsBtn.setEnabled(true);
        if (code == LocalPassport.OK) {
            // No SMS can be sent here, so the stand-in shows what the SMS would say.
            mTipText.setText("短信验证码: " + LocalPassport.getInstance().lastSmsCode(phone));
        } else {
            showError(code);
        }
    }

    final void onRegistered(String phone, String smsCode, int code, PhoneRegResponse response) {
        mRegistBtn.setEnabled(true);
        if (code != LocalPassport.OK || response == null) {
            showError(code);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(LoginActivity.KEY_USERNAME, "");
        bundle.putString(LoginActivity.KEY_PASSWORD, smsCode);
        bundle.putString("phone_num", phone);
        bundle.putString(LoginActivity.KEY_UID, response.mUid);
        bundle.putString(LoginActivity.KEY_BDUSS, response.mBduss);
        bundle.putString(LoginActivity.KEY_PTOKEN, response.mPtoken);
        bundle.putString(LoginActivity.KEY_STOKEN, response.mStoken);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showError(int code) {
        switch (code) {
            case LocalPassport.ERROR_NAME_FORMAT:
                mTipText.setText(R.string.phone_format_error);
                break;
            case LocalPassport.ERROR_ALREADY_TAKEN:
                mTipText.setText(R.string.username_exist);
                break;
            case LocalPassport.ERROR_VERIFY_CODE:
                mTipText.setText(R.string.verifycode_input_error);
                break;
            default:
                mTipText.setText(R.string.unknown_error);
                break;
        }
    }
}
