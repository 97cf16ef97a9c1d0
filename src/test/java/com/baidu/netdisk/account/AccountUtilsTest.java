/*
 * Tests sign accounts in through TestAccounts and then fake a process restart by clearing the
 * AccountUtils singleton, so the next getInstance builds a fresh one. The first test checks that
 * the last account signed in comes back as current after the restart, that the earlier account's
 * row is kept but no longer current, and that signing it in again finds its old id. The second
 * test checks that a reset is still in effect after a restart.
 */
package com.baidu.netdisk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.baidu.netdisk.testsupport.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Keeping the signed-in account in account.db (AccountDataSource, AccountProvider) across a
 * restart, switching to another account, and clearing it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void theAccountIsKeptAcrossARestartAndASwitchKeepsOnlyTheNewOneCurrent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String danBduss = TestAccounts.signIn("keep_dan");
        String danUid = AccountUtils.getInstance().getUid();
        // danId is compared twice: against erin's id to show each account gets its own id, and at
        // the end to show dan's id is found again.
        int danId = AccountUtils.getInstance().ensureAccountId(context);

        String erinBduss = TestAccounts.signIn("keep_erin");
        int erinId = AccountUtils.getInstance().ensureAccountId(context);
        assertNotEquals(danId, erinId);

        // Erin signed in last, so she must be the account read back as current.
        restart();
        AccountUtils account = AccountUtils.getInstance();
        assertTrue(account.isLogin());
        assertEquals("keep_erin", account.getUserName());
        assertEquals(erinBduss, account.getBduss());
        // dan's row stays, no longer current
        Cursor dan = context.getContentResolver().query(AccountUri.account(danUid),
                new String[] {"account_bduss", "is_current_login"}, null, null, null);
        // The row must still exist after the switch; column 1 being 0 marks it as no longer
        // current.
        assertTrue(dan.moveToFirst());
        assertEquals(danBduss, dan.getString(0));
        assertEquals(0, dan.getInt(1));
        dan.close();

        // switching back finds dan's account id again
        TestAccounts.signIn("keep_dan");
        assertEquals(danUid, AccountUtils.getInstance().getUid());
        // Getting danId back shows ensureAccountId reuses dan's existing row instead of making a
        // new id.
        assertEquals(danId, AccountUtils.getInstance().ensureAccountId(context));
    }

    @Test
    public void resetClearsTheAccountAndItsUserData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String bduss = TestAccounts.signIn("reset_fay");
        AccountUtils.getInstance().resetAccountInfo(context);
        assertFalse(AccountUtils.getInstance().isLogin());

        // Checking again after the restart shows the reset was kept, not only held in memory.
        restart();
        assertFalse(AccountUtils.getInstance().isLogin());
        // the user data of the signed-out account is cleared without failing
        new ClearUserDataRunnable(AccountUtils.getInstance(), bduss, context).run();
    }

    /** A new process: AccountUtils reads the kept account again. */
    private static void restart() throws Exception {
        // The name must match AccountUtils' private static field; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        Field instance = AccountUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
