/*
 * Drives sign-in through SignInSteps the way a user would and checks both outcomes. Good
 * credentials end with Navigate starting MainActivity, the account held in memory and written to
 * the accounts provider, and a session the stub cloud server accepts. An empty field keeps the
 * form open with a format tip, and cancel closes the form with Navigate finishing and no account.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.FileSystemApi;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.CloudServer;

/**
 * Sign-in as the app starts it: launcher (Navigate), the login/register page, then the passport's
 * sign-in form (BaiduOAuth through x.b, BaiduPCSSSOHelper and PcsAccountManager).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Content provider that holds the kept account; the first test reads its account_name and
     * account_bduss columns to check that the session was written out, not only held in memory.
     */
    static final Uri ACCOUNTS = Uri.parse("content://com.baidu.netdisk_ss.account/accounts");

    @Test
    public void signInFromTheLauncherKeepsTheAccountAndOpensTheMainScreen() throws Exception {
        Navigate navigate = SignInSteps.signIn("signin_alice", "alice-pass");

        // signIn returns once Navigate is finishing. By then the form must be closed, and
        // Navigate's next started activity must be the main screen, which is then set up the way
        // the app would run it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(navigate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();

        AccountUtils account = AccountUtils.getInstance();
        assertTrue(account.isLogin());
        assertEquals("signin_alice", account.getUserName());
        // The stored bduss must equal the one AccountUtils holds, so the provider row and the
        // in-memory account describe the same session.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(ACCOUNTS,
                new String[] {"account_name", "account_bduss"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("signin_alice", row.getString(0));
        assertEquals(account.getBduss(), row.getString(1));
        row.close();
        // the server takes the kept session
        assertEquals(CloudServer.DEFAULT_QUOTA, new FileSystemApi(account.getBduss()).getQuota().total);
    }

    @Test
    public void theFormRefusesAnEmptyFieldAndCancelLeavesTheUserSignedOut() throws Exception {
        ActivityController<Navigate> nav = SignInSteps.launchSignedOut();
        List<View> form = SignInSteps.form();
        TextView tip = (TextView) form.get(2);

        // The empty password fails first: the form stays up and the tip shows
        // password_format_error. A name of a single space then gets username_format_error, so a
        // whitespace-only name is refused too, and neither attempt signs in.
        SignInSteps.submit(form, "signin_bob", "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_format_error), tip.getText());

        SignInSteps.submit(form, " ", "bob-pass");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.username_format_error), tip.getText());
        assertFalse(AccountUtils.getInstance().isLogin());

        // Index 4 is the cancel button in the order SignInSteps.form collects the form's text
        // views. Cancelling must finish Navigate without starting any activity and must leave no
        // account.
        form.get(4).performClick(); // cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(nav.get().isFinishing());
        assertNull(shadowOf(nav.get()).getNextStartedActivity());
        assertFalse(AccountUtils.getInstance().isLogin());
    }
}
