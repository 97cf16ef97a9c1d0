package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The steps of a sign-in as a user takes them: launcher, login/register page, sign-in form. */
final class SignInSteps {

    private SignInSteps() {
    }

    /** Starts the app from the launcher with no account and opens the sign-in form. */
    static ActivityController<Navigate> launchSignedOut() throws Exception {
        if (AccountUtils.getInstance().isLogin()) {
            AccountUtils.getInstance().resetAccountInfo(RuntimeEnvironment.getApplication());
        }
        // a fresh process: no sign-in session held in memory from another test
        Field held = com.baidu.pcs.PcsAccountManager.class.getDeclaredField("account");
        held.setAccessible(true);
        held.set(com.baidu.pcs.PcsAccountManager.getInstance(), null);
        // nor the sign-in form another test left open (closing it here would touch that test's windows)
        Field form = com.baidu.pcs.BaiduOAuth.class.getDeclaredField("sInstance");
        form.setAccessible(true);
        form.set(null, null);
        // a launcher start of a fresh process: another test's Navigate may have left it false
        Field first = Navigate.class.getDeclaredField("FIRST_OPEN");
        first.setAccessible(true);
        first.setBoolean(null, true);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<Navigate> nav = Robolectric.buildActivity(Navigate.class, main).setup();
        Intent welcome = shadowOf(nav.get()).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), welcome.getComponent().getClassName());

        LoginRegisterActivity page = Robolectric.buildActivity(LoginRegisterActivity.class, welcome).setup().get();
        page.findViewById(R.id.loginBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        nav.pause().resume(); // back on Navigate
        return nav;
    }

    /** The views of the open sign-in form: name, password, tip, login button, cancel button. */
    static List<View> form() {
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        List<View> out = new ArrayList<View>();
        collect(form.findViewById(android.R.id.content), out);
        return out;
    }

    /** Fills in the form and presses its login button. */
    static void submit(List<View> form, String name, String password) {
        ((EditText) form.get(0)).setText(name);
        ((EditText) form.get(1)).setText(password);
        form.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the launcher and waits until Navigate hands over to the main screen. */
    static Navigate signIn(String name, String password) throws Exception {
        final Navigate navigate = launchSignedOut().get();
        submit(form(), name, password);
        TestWait.until("Navigate to finish", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return navigate.isFinishing();
        });
        return navigate;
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
