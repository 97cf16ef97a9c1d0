/*
 * Follows a Sina sign-in from LoginActivity through OtherLoginActivity. It checks the start page
 * the web view loads, then feeds the auth-callback page into saveOtherAccount, using a uid and
 * bduss granted by LocalPassport. It runs the third-party-info request by hand in
 * FileSystemService, then checks the session LoginActivity hands back and the name
 * SettingsActivity shows.
 */
package com.baidu.sapi2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.ui.SettingsActivity;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.LocalPassport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sign-in through another account (Sina here): the passport's page in OtherLoginActivity hands
 * back the session on its auth-callback page.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginActivityTest {

    @Test
    public void aSinaSignInIsKeptAndHandedBackToTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // otherLoginSina takes a View; null is passed as no button is clicked.
        login.otherLoginSina(null);
        ShadowActivity.IntentForResult toOther = shadowOf(login).getNextStartedActivityForResult();
        OtherLoginActivity other = Robolectric.buildActivity(OtherLoginActivity.class, toOther.intent).setup().get();
        String page = shadowOf((WebView) other.findViewById(R.id.other_login_webview)).getLastLoadedUrl();
        // The start address must carry type=2, the same os_type the callback page below reports
        // for this account.
        assertTrue(page, page.startsWith(TestServer.baseUrl() + "/phoenix/account/startlogin?type=2&"));

        // the passport signs the Sina user in and shows its callback page
        LocalPassport.Grant grant = LocalPassport.getInstance().grantToken("sina_ivy", "ivy-pass");
        // The page text is handed over directly instead of being loaded in the web view; its bduid
        // and bduss are the granted ones, so the values checked below can only come from it.
        other.saveOtherAccount(ApiUrls.getAuthCallbackUrl(), "<head></head><body><error_code>0</error_code>"
                + "<uname>sina_ivy</uname><bduid>" + grant.uid + "</bduid><bduss>" + grant.bduss + "</bduss>"
                + "<os_type>2</os_type><is_binded>1</is_binded><os_username>Ivy</os_username></body>");
        assertEquals(grant.bduss, AccountUtils.getInstance().getBduss());

        // Started services are read in order, skipping any other service the sign-in started,
        // until the third-party-info request.
        Intent ask;
        do {
            ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"com.baidu.netdisk.ACTION_GET_ACCOUNT_THIRD_INFO".equals(ask.getAction()));
        // Robolectric does not run started services, so the service is built from that intent and
        // its command run with flags 0 and startId 1.
        Robolectric.buildService(FileSystemService.class, ask).create().startCommand(0, 1);
        // OtherLoginActivity finishes once the third-party info has come back.
        TestWait.until("the third-party info", () -> other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());

        // OtherLoginActivity's result is fed to the login screen that started it, then idle() runs
        // its reply.
        shadowOf(login).receiveResult(toOther.intent, Activity.RESULT_OK, shadowOf(other).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        Bundle session = shadowOf(login).getResultIntent().getExtras();
        assertEquals(grant.bduss, session.getString(LoginActivity.KEY_BDUSS));
        assertEquals(grant.uid, session.getString(LoginActivity.KEY_UID));
        assertEquals("2", session.getString("osType"));
        assertEquals("2", session.getString("accountType")); // the server's answer: bound to a passport account
        // settings show the name of the account, which the server gave
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("sina_ivy", ((TextView) settings.findViewById(R.id.account_username)).getText().toString());
    }
}
