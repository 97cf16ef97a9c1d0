/*
 * Covers sign-in by single sign-on. An account row is written into the SSO account provider, as
 * another app would write it, using a token that LocalPassport grants. Launching from the launcher
 * then reaches the main screen with that account and never shows the sign-in form, and deleting
 * the row signs the app out.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.sapi2.LocalPassport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Single sign-on: the account another Baidu app shares (BaiduPCSSSOHelper, PcsAccountManager,
 * SsoCallbackHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class SsoSignInTest {

    private static final Uri ACCOUNT = Uri.parse("content://com.baidu.pcs_ss.sso.providers.acoountprovider/accountInfo");

    @Test
    public void aSharedAccountSignsInWithoutTheFormAndItsSignOutSignsTheAppOut() throws Exception {
        LocalPassport.Grant grant = LocalPassport.getInstance().grantToken("sso_gina", "gina-pass");
        // the other app reaches the account through the SSO SDK's account provider
        ContentResolver other = RuntimeEnvironment.getApplication().getContentResolver();
        // The row holds everything the grant produced, plus the username it was granted for; the
        // expiry is stored as a string.
        ContentValues row = new ContentValues();
        row.put("access_token", grant.accessToken);
        row.put("bduss", grant.bduss);
        row.put("username", "sso_gina");
        row.put("userid", grant.uid);
        row.put("expires_in", String.valueOf(grant.expiresAt));
        other.insert(ACCOUNT, row);

        Navigate navigate = SignInSteps.launchSignedOut().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog at all means the sign-in form was never shown. The username and bduss must be
        // the ones from the shared row.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(navigate.isFinishing());
        Intent next = shadowOf(navigate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sso_gina", AccountUtils.getInstance().getUserName());
        assertEquals(grant.bduss, AccountUtils.getInstance().getBduss());

        // the other app signs out
        other.delete(ACCOUNT, null, null);
        // Sign-out follows the deletion later, so this polls until AccountUtils reports no login;
        // after that the username must be cleared as well.
        TestWait.until("the app to sign out", () -> !AccountUtils.getInstance().isLogin());
        assertNull(AccountUtils.getInstance().getUserName());
    }
}
