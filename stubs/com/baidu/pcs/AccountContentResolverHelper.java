/* Stand-in for the Baidu PCS SSO sign-in SDK (com.baidu.pcs), which can't be had here: reads and
 * writes the shared SSO account through the SDK's account content provider
 * (content://com.baidu.pcs_ss.sso.providers.acoountprovider/accountInfo). When no app provides it,
 * there is no shared account: reads give null and writes give false. */
package com.baidu.pcs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Access to the shared SSO account row (columns access_token, bduss, username, userid,
 * expires_in).
 */
final class AccountContentResolverHelper {

    static final String AUTHORITY = "com.baidu.pcs_ss.sso.providers.acoountprovider";

    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/accountInfo");

    private static final String[] PROJECTION = {
            "access_token", "bduss", "username", "userid", "expires_in"
    };

    private AccountContentResolverHelper() {
    }

    /**
     * @return whether some installed app provides the account provider
     */
    static boolean isProviderAvailable(Context context) {
        return context != null && context.getPackageManager() != null
                && context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }

    /**
     * @return the shared account, or null when there is none or no provider
     */
    static PcsAccount queryAccount(Context context) {
        if (!isProviderAvailable(context)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            PcsAccount account = new PcsAccount();
            account.accessToken = cursor.getString(0);
            account.bduss = cursor.getString(1);
            account.username = cursor.getString(2);
            account.userId = cursor.getString(3);
            account.expiresIn = cursor.getString(4);
            return account;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the shared account; does nothing without a provider.
     */
    static void deleteAccount(Context context) {
        if (!isProviderAvailable(context)) {
            return;
        }
        try {
            context.getContentResolver().delete(CONTENT_URI, null, null);
        } catch (RuntimeException e) {
            // the provider went away meanwhile: nothing left to delete
        }
    }

    /**
     * Replaces the shared account with account.
     *
     * @return false when there is no provider or it refused the row
     */
    static boolean addAccount(Context context, PcsAccount account) {
        if (account == null || !isProviderAvailable(context)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("access_token", account.accessToken);
        values.put("bduss", account.bduss);
        values.put("username", account.username);
        values.put("userid", account.userId);
        values.put("expires_in", account.expiresIn);
        try {
            context.getContentResolver().delete(CONTENT_URI, null, null);
            return context.getContentResolver().insert(CONTENT_URI, values) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
