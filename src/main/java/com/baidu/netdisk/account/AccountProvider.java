/*
 * Serves the rows of the account table through a content provider, with onCreate opening the
 * database helper that every other method uses. Each call first maps its uri to one of three codes
 * through match. The code then turns the uri into a fixed condition (is_current_login=1 for the
 * collection, account_uid equal to the last path segment for one account) and puts it in front of
 * the caller's selection and arguments. Writes that change rows notify observers of the collection
 * uri. applyBatch runs all its operations inside one database transaction.
 */
package com.baidu.netdisk.account;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Serves the accounts of account.db (table info of {@link AccountDbHelper}) under
 * {@link AccountContract#authority}: content://authority/accounts for all of them and
 * content://authority/accounts/uid/UID for one. A query of the collection gives only the account
 * signed in now. Registered in the manifest with that authority, not exported.
 */
public class AccountProvider extends ContentProvider {

    /**
     * accounts/uid with no uid segment names no account, so queries of it give an empty cursor and
     * updates and deletes return 0.
     */
    private static final int ACCOUNTS = 1;
    private static final int ACCOUNT_WITHOUT_UID = 2;
    private static final int ACCOUNT = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AccountContract.authority, "accounts", ACCOUNTS);
        MATCHER.addURI(AccountContract.authority, "accounts/uid", ACCOUNT_WITHOUT_UID);
        // The star matches one path segment, and the methods read that uid back with
        // getLastPathSegment.
        MATCHER.addURI(AccountContract.authority, "accounts/uid/*", ACCOUNT);
    }

    private AccountDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new AccountDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case ACCOUNTS:
                return "vnd.android.cursor.dir/vnd.baidu.netdisk.account";
            default:
                return "vnd.android.cursor.item/vnd.baidu.netdisk.account";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A null projection gets the full column list, in the order AccountContract.Query
        // documents for reading by position.
        String[] columns = projection != null ? projection : AccountContract.Query.projection;
        int match = match(uri);
        if (match == ACCOUNT_WITHOUT_UID) {
            // The cursor has the requested columns but no rows and no notification uri, so callers
            // get an empty result instead of an exception.
            return new MatrixCursor(columns);
        }
        String where;
        String[] args;
        if (match == ACCOUNTS) {
            where = and("is_current_login=?", selection);
            args = concat(new String[] {"1"}, selectionArgs);
        } else {
            where = and("account_uid=?", selection);
            args = concat(new String[] {uri.getLastPathSegment()}, selectionArgs);
        }
        Cursor cursor = mDbHelper.getReadableDatabase().query(AccountContract.TABLE, columns, where,
                args, null, null, sortOrder);
        // Single-account cursors also watch the collection uri, because notifyChange only ever
        // signals that uri.
        cursor.setNotificationUri(getContext().getContentResolver(), AccountContract.contentUri);
        return cursor;
    }

    /**
     * Inserts into the collection. A row without account_uid or account_bduss is refused (null).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the collection accepts inserts, and a row needs a non-empty uid and bduss.
        if (match(uri) != ACCOUNTS || values == null
                || TextUtils.isEmpty(values.getAsString("account_uid"))
                || TextUtils.isEmpty(values.getAsString("account_bduss"))) {
            return null;
        }
        long rowId;
        try {
            // insertOrThrow raises SQLiteException on failure; catching it makes a failed insert
            // return null, the same as a refused row.
            rowId = mDbHelper.getWritableDatabase().insertOrThrow(AccountContract.TABLE, null, values);
        } catch (SQLiteException e) {
            return null;
        }
        if (rowId < 0) {
            return null;
        }
        notifyChange();
        // The returned uri is built from the uid, not the row id, so it can be passed straight to
        // query, update or delete.
        return AccountUri.account(values.getAsString("account_uid"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == ACCOUNT_WITHOUT_UID) {
            return 0;
        }
        int count;
        if (match == ACCOUNTS) {
            // The collection has no fixed condition on writes, so a null selection updates every
            // account, not just the current one.
            count = mDbHelper.getWritableDatabase().update(AccountContract.TABLE, values, selection,
                    selectionArgs);
        } else {
            count = mDbHelper.getWritableDatabase().update(AccountContract.TABLE, values,
                    and("account_uid=?", selection),
                    concat(new String[] {uri.getLastPathSegment()}, selectionArgs));
        }
        // Observers are told only when a row actually changed, which avoids needless requeries.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == ACCOUNT_WITHOUT_UID) {
            return 0;
        }
        int count;
        if (match == ACCOUNTS) {
            count = mDbHelper.getWritableDatabase().delete(AccountContract.TABLE, selection,
                    selectionArgs);
        } else {
            count = mDbHelper.getWritableDatabase().delete(AccountContract.TABLE,
                    and("account_uid=?", selection),
                    concat(new String[] {uri.getLastPathSegment()}, selectionArgs));
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Applies the whole batch in one transaction: either every operation holds or none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.applyBatch calls this provider's insert, update and delete on this thread, and
            // those use the same helper's database. If any operation throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A uri outside the three patterns throws instead of being treated as a match, so insert and
     * getType reject unknown uris too.
     */
    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(AccountContract.contentUri, null);
    }

    /**
     * The parentheses keep an OR in the caller's selection from escaping the fixed condition.
     */
    private static String and(String where, String selection) {
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    /**
     * When there are no extra arguments the first array itself is returned. Otherwise {"1"} plus
     * {"2","3"} gives {"1","2","3"}.
     */
    private static String[] concat(String[] first, String[] second) {
        if (second == null || second.length == 0) {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
