/*
 * Drives LoginActivity and the screens it starts (RegistActivity, FillUnameActivity,
 * OtherLoginActivity) under Robolectric against LocalPassport. It checks how the login buttons
 * follow their fields, how pasted spaces are dropped, and that sign-up and sign-in hand a session
 * back as the activity result. Screens are chained by hand: the intent one screen started builds
 * the next, and that screen's result intent is fed back with receiveResult. Main-looper work runs
 * with idle(), and background work is awaited with TestWait.until.
 */
package com.baidu.sapi2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.LocalPassport;
import com.baidu.sapi2.SapiCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The passport's login screen: its checks of the typed fields, sign-up through RegistActivity,
 * and its own sign-in through the passport library (SapiHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void anEmptyNameOrPasswordKeepsTheLoginButtonOff() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.username);
        EditText password = (EditText) login.findViewById(R.id.password);
        View button = login.findViewById(R.id.login);

        // The name and the password must both be non-empty: an empty name with a password, then a
        // name with an empty password, each leave the button off.
        name.setText("");
        password.setText("hana-pass");
        assertFalse(button.isEnabled());
        name.setText("hana");
        password.setText("");
        assertFalse(button.isEnabled());
        password.setText("hana-pass");
        assertTrue(button.isEnabled());

        // The phone tab has its own field pair and button, which follow the same rule.
        EditText phone = (EditText) login.findViewById(R.id.phone);
        EditText phonePassword = (EditText) login.findViewById(R.id.phone_password);
        phone.setText("13800001111");
        phonePassword.setText("");
        assertFalse(login.findViewById(R.id.phone_login).isEnabled());
    }

    @Test
    public void pastedTextWithSeveralSpacesIsKeptWithoutTheSpaces() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.username);
        name.setText("");
        // Inserting at the cursor imitates pasting one string; all three spaces must be removed to
        // give "abcd".
        name.getText().insert(name.getSelectionStart(), "a b c d");
        assertEquals("abcd", name.getText().toString());
    }

    @Test
    public void signUpWithAPhoneHandsANewSessionBackToTheCaller() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The right-hand title button starts RegistActivity for a result; the intent it used is
        // reused to build that screen.
        login.findViewById(R.id.title_btn_right).performClick();
        ShadowActivity.IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegistActivity.class.getName(), toRegist.intent.getComponent().getClassName());

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, toRegist.intent).setup().get();
        List<View> views = new ArrayList<View>();
        collect(regist.getWindow().getDecorView(), views);
        // RegistActivity's views are taken by position: collect lists TextViews depth-first, so
        // the indexes follow the layout order of phone field, SMS button, code field, register
        // button and tip.
        final EditText phone = (EditText) views.get(0);
        Button sms = (Button) views.get(1);
        EditText code = (EditText) views.get(2);
        Button register = (Button) views.get(3);
        final TextView tip = (TextView) views.get(4);

        phone.setText("13800002222");
        sms.performClick();
        // The tip is filled once the SMS request has come back, which is when LocalPassport holds
        // the code for this number.
        TestWait.until("the SMS code", () -> tip.getText().length() > 0);
        code.setText(LocalPassport.getInstance().lastSmsCode("13800002222"));
        register.performClick();
        TestWait.until("the registration", () -> regist.isFinishing());

        // RegistActivity's result intent is delivered to LoginActivity as if that screen had
        // returned, and idle() runs what LoginActivity posts in reply.
        shadowOf(login).receiveResult(toRegist.intent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Bundle session = shadowOf(login).getResultIntent().getExtras();
        // The uid handed back must be the one LocalPassport records as owner of the bduss handed
        // back, so both belong to one session.
        assertEquals(session.getString(LoginActivity.KEY_UID),
                LocalPassport.getInstance().bdussOwner(session.getString(LoginActivity.KEY_BDUSS)));
    }

    @Test
    public void aNameAndPasswordSignInAndAPhoneAccountFillsInItsName() {
        // a phone account, which has no user name yet
        final LocalPassport passport = LocalPassport.getInstance();
        final String phone = "13800003333";
        // The empty SapiCallBack subclass overrides nothing; the test reads the code from
        // LocalPassport instead.
        passport.getSmsCode(new SapiCallBack() {}, phone, null, null);
        TestWait.until("the SMS code", () -> passport.lastSmsCode(phone) != null);
        // The SMS code becomes the new phone account's password, passed as phoneReg's last
        // argument.
        String password = passport.lastSmsCode(phone);
        passport.phoneReg(new SapiCallBack() {}, phone, null, null, password);
        // Registration is taken as done once LocalPassport no longer holds a code for the number.
        TestWait.until("the phone account", () -> passport.lastSmsCode(phone) == null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone_login_tab).performClick();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.phone_password)).setText(password);
        login.findViewById(R.id.phone_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone account has no user name, so the sign-in starts FillUnameActivity, whose
        // intent builds the next screen.
        ShadowActivity.IntentForResult toFill = shadowOf(login).getNextStartedActivityForResult();
        FillUnameActivity fill = Robolectric.buildActivity(FillUnameActivity.class, toFill.intent).setup().get();
        ((EditText) fill.findViewById(R.id.username)).setText("kai_phone");
        fill.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fill.isFinishing());
        // The fill screen's own result code and intent are passed on unchanged, and the uid read
        // from LoginActivity's result is kept for the later name sign-in.
        shadowOf(login).receiveResult(toFill.intent, shadowOf(fill).getResultCode(), shadowOf(fill).getResultIntent());
        String uid = shadowOf(login).getResultIntent().getStringExtra(LoginActivity.KEY_UID);

        // the account now signs in by that name
        login = signIn("kai_phone", password);
        assertTrue(login.isFinishing());
        Bundle session = shadowOf(login).getResultIntent().getExtras();
        assertEquals("kai_phone", session.getString(LoginActivity.KEY_USERNAME));
        assertEquals(uid, passport.bdussOwner(session.getString(LoginActivity.KEY_BDUSS)));

        // a wrong password is refused, and the next try asks for the code of a verify image
        login = signIn("kai_phone", "wrong-pass");
        assertEquals(login.getString(R.string.password_wrong),
                ((TextView) login.findViewById(R.id.error_text)).getText().toString());
        // The same fields are submitted again on the same screen, so the verify layout is checked
        // on the second try.
        login.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.verifycode_layout).getVisibility());
        assertNotNull(((ImageView) login.findViewById(R.id.verifycodeImg)).getDrawable());

        // each other-account button opens OtherLoginActivity for its platform
        List<View> views = new ArrayList<View>();
        collect(login.getWindow().getDecorView(), views);
        // words and platforms are parallel: the button whose text equals words[i] must start
        // OtherLoginActivity with platforms[i] as its LOGINPLATFORM extra; 0 is what a missing
        // extra reads as.
        int[] words = {R.string.set_ostype_sina, R.string.set_ostype_renren, R.string.set_ostype_qq};
        int[] platforms = {LoginActivity.LOGINPLATFORM_SINA, LoginActivity.LOGINPLATFORM_RENREN,
                LoginActivity.LOGINPLATFORM_QQ};
        for (int i = 0; i < words.length; i++) {
            for (View v : views) {
                // Every view collect returns is a TextView, so the cast holds.
                if (login.getString(words[i]).equals(((TextView) v).getText().toString())) {
                    v.performClick();
                }
            }
            // Each call takes the next started intent not yet read, so each round reads the one
            // its own click started.
            Intent other = shadowOf(login).getNextStartedActivityForResult().intent;
            assertEquals(OtherLoginActivity.class.getName(), other.getComponent().getClassName());
            assertEquals(platforms[i], other.getIntExtra(LoginActivity.LOGINPLATFORM, 0));
        }
    }

    /**
     * Builds a new LoginActivity for each attempt, submits the name and password, and runs queued
     * main-looper work before returning the screen.
     */
    private static LoginActivity signIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Depth-first in child order; a TextView is added and not searched further, so the list holds
     * TextViews and subclasses such as EditText and Button.
     */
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
