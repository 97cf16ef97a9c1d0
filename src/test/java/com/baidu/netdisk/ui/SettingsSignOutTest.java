package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.LocalPassport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-out from the settings screen (LogoutListener): the session ends at the passport and the
 * user's data on the device is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSignOutTest {

    @Test
    public void signOutEndsTheSessionClearsTheUserDataAndReturnsToSignIn() throws Exception {
        SignInSteps.signIn("signout_carol", "carol-pass");
        final String bduss = AccountUtils.getInstance().getBduss();
        assertNotNull(LocalPassport.getInstance().bdussOwner(bduss));
        ConfigStore2.putBoolean("download_at_wifi", true);
        ConfigStore2.commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestWait.until("the passport session to end", () -> LocalPassport.getInstance().bdussOwner(bduss) == null);
        assertFalse(AccountUtils.getInstance().isLogin());
        assertNull(AccountUtils.getInstance().getUserName());
        Cursor current = RuntimeEnvironment.getApplication().getContentResolver().query(SignInTest.ACCOUNTS,
                null, null, null, null);
        assertEquals(0, current.getCount());
        current.close();
        assertFalse(ConfigStore2.getBoolean("download_at_wifi", false));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Navigate.class.getName(), next.getComponent().getClassName());
    }
}
