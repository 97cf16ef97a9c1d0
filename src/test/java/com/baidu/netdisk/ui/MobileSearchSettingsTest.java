/*
 * Drives the find-my-phone settings screen under Robolectric with a signed-in account and a stored
 * push channel id. A button click and an OK on the confirmation dialog only request the
 * device-admin grant, so the "config_mobile_search" flag stays false until the grant result
 * arrives. RESULT_OK turns the flag on, shows the open toast and leaves the account and its bduss
 * as they were. A second click turns the flag off and shows the closed toast.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;

import com.baidu.devicesecurity.util.AccountUtil;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Find-my-phone: turned on through the device-admin grant, and off again. */
@RunWith(RobolectricTestRunner.class)
public class MobileSearchSettingsTest {

    @Test
    public void findMyPhoneIsTurnedOnWithTheAdminGrantAndOffAgain() throws Exception {
        String bduss = TestAccounts.signIn("findphone");
        ConfigStore2.reload();
        ConfigStore2.putString("channel_id", "push-channel-1"); // what the push service gave
        MobileSearchSettings screen = Robolectric.buildActivity(MobileSearchSettings.class).setup().get();

        screen.findViewById(R.id.mobile_search_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Runs the work posted by the OK click so that the grant request has been started before
        // the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent grant = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, grant.getAction());
        assertFalse(ConfigStore2.getBoolean("config_mobile_search", false));

        // Delivers RESULT_OK for the same grant intent, as if the user accepted the device-admin
        // request.
        shadowOf(screen).receiveResult(grant, Activity.RESULT_OK, null);
        assertTrue(ConfigStore2.getBoolean("config_mobile_search", false));
        assertEquals(screen.getString(R.string.mobile_search_isOpen), ShadowToast.getTextOfLatestToast());
        assertTrue(AccountUtil.getCurrentAccount().isUserLogin());
        assertEquals(bduss, AccountUtil.getCurrentAccount().getBduss());

        // With the feature on, a click alone turns it off, with no confirmation dialog to answer.
        screen.findViewById(R.id.mobile_search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConfigStore2.getBoolean("config_mobile_search", false));
        assertEquals(screen.getString(R.string.mobile_search_closed), ShadowToast.getTextOfLatestToast());
    }
}
