/*
 * Reads and writes account rows through the app's ContentResolver, with AccountUri and
 * AccountContract naming the provider. Saving a login turns a Bundle into one batch: first every
 * row's is_current_login is set to 0, then the row for the Bundle's uid is updated or inserted
 * with that flag set to 1. The lock-password methods each work on one uid's row through two
 * columns: lock_password holds a CryptHelper.md5 hash, and is_lock_password_enabled holds 1 or 0.
 * Every method that opens a cursor closes it, and a null cursor is read as "no row".
 */
package com.baidu.netdisk.account;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.CryptHelper;

import java.util.ArrayList;

class AccountDataSource {
    /**
     * Returns the cursor still open, so the caller must close it. There is no selection or sort
     * order, so it spans every stored account in the provider's order.
     */
    Cursor queryAccount() {
        return NetDiskApplication.getInstance().getContentResolver()
                .query(AccountUri.accounts(),
                        AccountContract.Query.projection, null, null, null);
    }

    void saveAccount(Bundle bundle) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
        // The clear must come first. Applied after the upsert, it would reset the flag just set to
        // 1 and leave no row current. It has no selection, so it touches every row.
        operations.add(ContentProviderOperation.newUpdate(AccountUri.accounts())
                .withValue("is_current_login", 0)
                .build());

        ContentProviderOperation operation = buildAccountOperation(bundle);
        // A null operation means the uid lookup gave no cursor. The batch then only clears the
        // flag, and no account is left current.
        if (operation != null) {
            operations.add(operation);
        }

        ContentResolver contentResolver = NetDiskApplication.getInstance().getContentResolver();
        // RemoteException and OperationApplicationException from applyBatch go to the caller
        // uncaught.
        contentResolver.applyBatch(AccountContract.authority, operations);
    }


    /**
     * Runs the same flag reset as the batch's first step, on its own and through the given
     * context's resolver, so no row stays marked current.
     */
    void clearCurrentLogin(Context context) {
        ContentValues values = new ContentValues();
        values.put("is_current_login", 0);
        context.getContentResolver().update(AccountUri.accounts(), values, null, null);
    }

    /**
     * Chooses between an update of an existing uid row and an insert of a new one. Returns null
     * only when the existence query yields no cursor.
     */
    private ContentProviderOperation buildAccountOperation(Bundle bundle) {
        ContentProviderOperation operation = null;

        String uid = bundle.getString("account_uid");
        Cursor cursor = NetDiskApplication.getInstance().getContentResolver()
                .query(AccountUri.account(uid), new String[]{"_id"},
                        null, null, null);
        if (cursor != null) {
            // moveToFirst is true only when a row matched the uid, and that choice decides update
            // versus insert below.
            boolean accountExists = cursor.moveToFirst();
            cursor.close();

            // Only keys present in the Bundle become columns, so an update leaves any absent
            // column as stored. For example, a Bundle holding only account_uid and account_bduss
            // keeps the old account_name.
            ContentValues values = new ContentValues();
            // account info
            if (bundle.containsKey("account_uid")) {
                values.put("account_uid",
                        bundle.getString("account_uid"));
            }
            if (bundle.containsKey("account_name")) {
                values.put("account_name",
                        bundle.getString("account_name"));
            }
            if (bundle.containsKey("account_bduss")) {
                values.put("account_bduss",
                        bundle.getString("account_bduss"));
            }
            if (bundle.containsKey("account_email")) {
                values.put("account_email",
                        bundle.getString("account_email"));
            }
            if (bundle.containsKey("account_ptoken")) {
                values.put("account_ptoken",
                        bundle.getString("account_ptoken"));
            }
            if (bundle.containsKey("account_stoken")) {
                values.put("account_stoken",
                        bundle.getString("account_stoken"));
            }
            if (bundle.containsKey("account_auth")) {
                values.put("account_auth",
                        bundle.getString("account_auth"));
            }
            if (bundle.containsKey("account_weakpass")) {
                values.put("account_weakpass",
                        bundle.getString("account_weakpass"));
            }

            // weibo info
            if (bundle.containsKey("account_os_is_binded")) {
                // These keys are read with getInt, so the Bundle must carry them as ints, as the
                // INTEGER columns expect.
                values.put("account_os_is_binded",
                        bundle.getInt("account_os_is_binded"));
            }
            if (bundle.containsKey("account_os_sex")) {
                values.put("account_os_sex",
                        bundle.getString("account_os_sex"));
            }
            if (bundle.containsKey("account_os_headurl")) {
                values.put("account_os_headurl",
                        bundle.getString("account_os_headurl"));
            }
            if (bundle.containsKey("account_os_type")) {
                values.put("account_os_type",
                        bundle.getInt("account_os_type"));
            }

            if (bundle.containsKey("account_os_username")) {
                values.put("account_os_username",
                        bundle.getString("account_os_username"));
            }

            if (bundle.containsKey("account_type")) {
                values.put("account_type",
                        bundle.getInt("account_type"));
            }

            if (bundle.containsKey("is_first_login")) {
                values.put("is_first_login",
                        bundle.getInt("is_first_login"));
            }
            // Set every time, so the saved row is the one marked current after the batch's earlier
            // clear.
            values.put("is_current_login", 1);

            if (accountExists) {
                operation = ContentProviderOperation.newUpdate(AccountUri.account(uid))
                        .withValues(values).build();
            } else {
                // The insert targets the collection URI, which names no uid, so the uid read from
                // the Bundle is put into the values explicitly.
                values.put("account_uid", uid);
                operation = ContentProviderOperation.newInsert(AccountContract.contentUri)
                        .withValues(values).build();
            }
        }
        return operation;
    }

    /**
     * True only when the uid row's stored hash equals the MD5 of the given password. A null cursor
     * or no match gives false.
     */
    boolean checkLockPassword(String uid, String _password) {
        // Hashing here matches setLockPassword, which stores the same CryptHelper.md5 form, so the
        // selection compares hash with hash.
        String password = CryptHelper.md5(_password);
        Cursor cursor = NetDiskApplication.getInstance().getContentResolver()
                .query(AccountUri.account(uid),
                        new String[]{"_id"},
                        "lock_password=?",
                        new String[]{password},
                        null);
        if (cursor == null) {
            return false;
        } else {
            boolean exists = cursor.moveToFirst();
            cursor.close();
            return exists;
        }
    }


    void setLockPassword(String uid, String password) {
        // An empty or null password is stored as given, without hashing, and the enabled flag is
        // left unchanged. A non-empty one is hashed and also sets the flag to 1.
        boolean isNull = TextUtils.isEmpty(password);
        String dbLockPassword = isNull ? password : CryptHelper.md5(password);
        ContentValues values = new ContentValues();
        values.put("lock_password", dbLockPassword);
        if (!isNull) {
            values.put("is_lock_password_enabled", 1);
        }
        NetDiskApplication.getInstance().getContentResolver()
                .update(AccountUri.account(uid), values, null, null);
    }

    /**
     * True only when the uid row exists and its lock_password is non-empty. It does not look at
     * is_lock_password_enabled.
     */
    boolean hasLockPassword(String uid) {
        boolean result = false;
        Cursor cursor = NetDiskApplication.getInstance().getContentResolver()
                .query(AccountUri.account(uid),
                        new String[]{"lock_password"},
                        null,
                        null,
                        null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = !TextUtils.isEmpty(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Looks at the flag alone: true when the uid row has is_lock_password_enabled equal to 1,
     * whatever lock_password holds.
     */
    boolean isLockPasswordEnabled(String uid) {
        Cursor cursor = NetDiskApplication.getInstance().getContentResolver()
                .query(AccountUri.account(uid),
                        new String[]{"_id"},
                        "is_lock_password_enabled=?",
                        new String[]{String.valueOf(1)},
                        null);
        if (cursor == null) {
            return false;
        } else {
            boolean exists = cursor.moveToFirst();
            cursor.close();
            return exists;
        }
    }

    void setLockPasswordEnabled(String uid, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("is_lock_password_enabled",
                enabled ? 1 : 0);

        // Disabling also blanks the stored hash, so hasLockPassword then returns false for this
        // uid.
        if (!enabled) {
            values.put("lock_password", "");
        }

        NetDiskApplication.getInstance().getContentResolver().update(
                AccountUri.account(uid),
                values,
                null,
                null
        );
    }
}
