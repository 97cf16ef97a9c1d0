/*
 * Drives the app's code-lock screens through Robolectric. The lock is turned on from
 * SettingsActivity, asked for by VerifyCodedLockActivity when the app returns from the background,
 * changed and turned off through CodedLockActivity, and five wrong codes sign the user out. Each
 * test signs in its own user, and the @After method turns the lock off so the setting does not
 * carry into the next test. Codes are typed by clicking number-pad buttons found by their labels,
 * and the main looper is idled before each check. Stored codes are polled for with TestWait.until
 * rather than asserted at once.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The coded lock: set from the settings screen, asked for when the app comes back, changed and
 * turned off; a wrong code is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CodedLockTest {

    /** The lock belongs to this test's user: the next test's user starts without it. */
    @After
    public void turnTheLockOff() {
        // The setter runs only when the lock is on, so a test that never enabled it leaves the
        // setting untouched.
        if (AccountUtils.getInstance().isLockPasswordEnabled()) {
            AccountUtils.getInstance().setLockPasswordEnabled(false);
        }
    }

    @Test
    public void aLockSetInSettingsIsAskedForWhenTheAppComesBackAndAWrongCodeIsRefused() throws Exception {
        TestAccounts.signIn("lockset");
        // The controller is kept, not just the activity, because the same settings screen is later
        // paused, stopped, restarted and resumed.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // With the lock off, the switch starts CodedLockManagerkActivity to set a new code;
        // Robolectric only records that start, so the test builds the activity from the captured
        // intent.
        settings.get().findViewById(R.id.set_coded_lock_switch).performClick();
        Intent set = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(CodedLockManagerkActivity.class.getName(), set.getComponent().getClassName());
        CodedLockManagerkActivity manager = Robolectric.buildActivity(CodedLockManagerkActivity.class, set).setup().get();
        // The code is typed twice, once to enter it and once to confirm it; after the matching
        // second entry the manager finishes.
        type(manager, "1234");
        type(manager, "1234");
        assertTrue(manager.isFinishing());
        TestWait.until("the code to be kept", () -> AccountUtils.getInstance().checkPassword("1234"));
        assertTrue(AccountUtils.getInstance().isLockPasswordEnabled());
        // Once the lock is on, the switch's label reads the sync_on string.
        assertEquals(settings.get().getString(R.string.sync_on),
                ((TextView) settings.get().findViewById(R.id.set_coded_lock_switch)).getText().toString());

        // the app goes to the background and comes back a while later
        settings.pause().stop();
        // Idling the looper does not move the wall clock, so a real sleep is needed; 2100 ms is
        // the absence this test relies on to trigger the lock.
        Thread.sleep(2100); // BaseActivity times the absence by the wall clock
        settings.restart().resume();
        // Coming back after that absence starts VerifyCodedLockActivity from the resumed screen.
        Intent verify = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(VerifyCodedLockActivity.class.getName(), verify.getComponent().getClassName());
        VerifyCodedLockActivity lock = Robolectric.buildActivity(VerifyCodedLockActivity.class, verify).setup().get();

        // A wrong code keeps the lock screen open, shows the error prompt with 4 tries left, and
        // leaves the user signed in.
        type(lock, "9999");
        assertFalse(lock.isFinishing());
        TextView error = (TextView) lock.findViewById(R.id.verify_codedlock_tv_prompt_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(lock.getString(R.string.verify_codedlock_tv_prompt_retry_times, 4), error.getText().toString());
        assertTrue(AccountUtils.getInstance().isLogin());

        // The right code then closes the lock screen.
        type(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theCodeIsChangedAndTheLockTurnedOff() throws Exception {
        TestAccounts.signIn("lockchg");
        // The code is set directly, not through the screens, so this test starts with the lock
        // already on.
        AccountUtils.getInstance().setLockPassword("1111");
        TestWait.until("the first code to be kept", () -> AccountUtils.getInstance().checkPassword("1111"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the lock on, the same switch opens CodedLockActivity, the page for changing the
        // code or turning it off, instead of the manager.
        settings.findViewById(R.id.set_coded_lock_switch).performClick();
        CodedLockActivity lockPage = Robolectric.buildActivity(CodedLockActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        lockPage.findViewById(R.id.coded_lock_reset).performClick();
        CodedLockManagerkActivity change = Robolectric.buildActivity(CodedLockManagerkActivity.class,
                shadowOf(lockPage).getNextStartedActivity()).setup().get();
        // A change takes the old code first, then the new code twice.
        type(change, "1111");
        type(change, "2222");
        type(change, "2222");
        assertTrue(change.isFinishing());
        TestWait.until("the new code to be kept", () -> AccountUtils.getInstance().checkPassword("2222"));

        // Turning the lock off goes through the manager again and needs only the current code.
        lockPage.findViewById(R.id.coded_lock_switch).performClick();
        CodedLockManagerkActivity off = Robolectric.buildActivity(CodedLockManagerkActivity.class,
                shadowOf(lockPage).getNextStartedActivity()).setup().get();
        type(off, "2222");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(off.isFinishing());
        // Turning it off closes both the manager and the lock page, and the settings label goes
        // back to sync_off.
        assertTrue(lockPage.isFinishing());
        assertFalse(AccountUtils.getInstance().isLockPasswordEnabled());
        assertEquals(settings.getString(R.string.sync_off),
                ((TextView) settings.findViewById(R.id.set_coded_lock_switch)).getText().toString());
    }

    @Test
    public void theFifthWrongCodeTurnsTheLockOffAndSignsOut() throws Exception {
        TestAccounts.signIn("lockwrong");
        AccountUtils.getInstance().setLockPassword("4321");
        TestWait.until("the code to be kept", () -> AccountUtils.getInstance().checkPassword("4321"));
        // The lock screen is built directly, without going through the background-and-return path
        // of the first test.
        VerifyCodedLockActivity lock = Robolectric.buildActivity(VerifyCodedLockActivity.class).setup().get();
        // The first four wrong codes leave the screen open. The fifth closes it, turns the lock
        // off and signs the user out, and the sign-out is polled for.
        for (int i = 0; i < 4; i++) {
            type(lock, "0000");
            assertFalse(lock.isFinishing());
        }
        type(lock, "0000");
        assertTrue(lock.isFinishing());
        assertFalse(AccountUtils.getInstance().isLockPasswordEnabled());
        TestWait.until("the sign-out", () -> !AccountUtils.getInstance().isLogin());
    }

    /** Presses the digits of code on the screen's number pad. */
    static void type(Activity activity, String code) {
        // Each character is matched to a button whose label is exactly that digit, searched from
        // the decor view so keys in any nested layout are found. If no key has that label, findKey
        // returns null and the click throws NullPointerException.
        for (char digit : code.toCharArray()) {
            Button key = findKey(activity.getWindow().getDecorView(), String.valueOf(digit));
            key.performClick();
        }
        // The looper is idled once after the whole code, not after each digit, so the screen's
        // reaction to the full entry has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in child order and returns the first Button whose text equals the
     * label, so of two buttons sharing a label the earlier one in the tree wins; returns null when
     * none matches.
     */
    private static Button findKey(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findKey(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

