/*
 * Signs a user in and gives them a cloud file, a synced contact and a stored setting. It then
 * signs out from the settings screen and checks what ends and what stays. Sign-out must end the
 * passport session, empty the accounts table, clear the stored setting and start Navigate. Signing
 * in again must show the cloud file and, through a sync, bring the contact back onto a wiped
 * phone. PhoneProviders holds the phone's contacts, and the FileTabSupport rule pumps the service
 * work.
 */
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
import android.widget.ListView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.pimtestsupport.PhoneProviders;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.LocalPassport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Sign-out from the settings screen (LogoutListener): the session ends at the passport and the
 * user's data on the device is cleared; the user's cloud stays for their next sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSignOutTest {

    @Rule
    public final FileTabSupport services = new FileTabSupport();

    @Test
    public void signOutEndsTheSessionClearsTheUserDataAndSigningInAgainFindsTheUsersCloud() throws Exception {
        // The phone providers are installed before any sync, so the contact sync works on them.
        PhoneProviders.install();
        SignInSteps.signIn("signout_carol", "carol-pass");
        final String bduss = AccountUtils.getInstance().getBduss();
        FileTabSupport.put(FileTabSupport.serverRoot(bduss), "kept.txt", "kept");
        PhoneProviders.addContact("Alice", "13800000001");
        PimSettingsActivity pim = Robolectric.buildActivity(PimSettingsActivity.class).setup().get();
        PimSettingsActivityTest.click(pim, R.id.pim_manual_start);
        PimSettingsActivityTest.waitForSyncEnd(pim);
        // An owner for the bduss shows the session is live before sign-out; the same lookup
        // returning null later shows that it ended.
        assertNotNull(LocalPassport.getInstance().bdussOwner(bduss));
        // A committed setting whose absence after sign-out shows the user's settings were cleared.
        ConfigStore2.putBoolean("download_at_wifi", true);
        ConfigStore2.commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // Idling runs the sign-out work posted by the confirm button.
        shadowOf(Looper.getMainLooper()).idle();

        TestWait.until("the passport session to end", () -> LocalPassport.getInstance().bdussOwner(bduss) == null);
        assertFalse(AccountUtils.getInstance().isLogin());
        assertNull(AccountUtils.getInstance().getUserName());
        Cursor current = RuntimeEnvironment.getApplication().getContentResolver().query(SignInTest.ACCOUNTS,
                null, null, null, null);
        // The accounts table must hold no rows after sign-out.
        assertEquals(0, current.getCount());
        current.close();
        // This is read with a false default, so it passes only if the true value committed earlier
        // is gone.
        assertFalse(ConfigStore2.getBoolean("download_at_wifi", false));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Navigate.class.getName(), next.getComponent().getClassName());

        // the same user signs in again: the file list shows their file, and a sync restores their
        // contacts onto a wiped phone
        SignInSteps.signIn("signout_carol", "carol-pass");
        final ListView list = (ListView) Robolectric.buildActivity(MyNetdiskActivity.class).setup().get()
                .findViewById(R.id.listview);
        // Each poll pumps service work so the list can load; the adapter may still be null before
        // the first load.
        TestWait.until("the kept file", () -> {
            services.pump();
            return list.getAdapter() != null && MyNetdiskActivityTest.names(list).contains("kept.txt");
        });
        // The phone's contacts are wiped first, so the contact checked at the end can only have
        // come from the cloud.
        PhoneProviders.wipeContacts();
        pim = Robolectric.buildActivity(PimSettingsActivity.class).setup().get();
        PimSettingsActivityTest.click(pim, R.id.pim_manual_start);
        PimSettingsActivityTest.waitForSyncEnd(pim);
        assertEquals(Arrays.asList("Alice:13800000001"), PhoneProviders.contacts());
    }
}
