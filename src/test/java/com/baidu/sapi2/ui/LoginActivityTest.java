package com.baidu.sapi2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.LocalPassport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The passport's login screen: its checks of the typed fields, and sign-up through RegistActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void anEmptyNameOrPasswordKeepsTheLoginButtonOff() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.username);
        EditText password = (EditText) login.findViewById(R.id.password);
        View button = login.findViewById(R.id.login);

        name.setText("");
        password.setText("hana-pass");
        assertFalse(button.isEnabled());
        name.setText("hana");
        password.setText("");
        assertFalse(button.isEnabled());
        password.setText("hana-pass");
        assertTrue(button.isEnabled());

        EditText phone = (EditText) login.findViewById(R.id.phone);
        EditText phonePassword = (EditText) login.findViewById(R.id.phone_password);
        phone.setText("13800001111");
        phonePassword.setText("");
        assertFalse(login.findViewById(R.id.phone_login).isEnabled());
    }

    @Test
    public void signUpWithAPhoneHandsANewSessionBackToTheCaller() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.title_btn_right).performClick();
        ShadowActivity.IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegistActivity.class.getName(), toRegist.intent.getComponent().getClassName());

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, toRegist.intent).setup().get();
        List<View> views = new ArrayList<View>();
        collect(regist.getWindow().getDecorView(), views);
        final EditText phone = (EditText) views.get(0);
        Button sms = (Button) views.get(1);
        EditText code = (EditText) views.get(2);
        Button register = (Button) views.get(3);
        final TextView tip = (TextView) views.get(4);

        phone.setText("13800002222");
        sms.performClick();
        TestWait.until("the SMS code", () -> tip.getText().length() > 0);
        code.setText(LocalPassport.getInstance().lastSmsCode("13800002222"));
        register.performClick();
        TestWait.until("the registration", () -> regist.isFinishing());

        shadowOf(login).receiveResult(toRegist.intent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Bundle session = shadowOf(login).getResultIntent().getExtras();
        assertEquals(session.getString(LoginActivity.KEY_UID),
                LocalPassport.getInstance().bdussOwner(session.getString(LoginActivity.KEY_BDUSS)));
    }

    private static void collect(View v, List<View> out) {
        if (v instanceof TextView) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
