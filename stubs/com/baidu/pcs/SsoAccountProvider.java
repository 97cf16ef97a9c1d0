/* Stand-in for the account content provider of the Baidu PCS SSO sign-in SDK, which can't be had
 * here (content://com.baidu.pcs_ss.sso.providers.acoountprovider/accountInfo, this app's authority):
 * keeps the shared sign-in account row in a database of its own, so that it outlives the process
 * and other apps reach it, and tells observers of each change. */
package com.baidu.pcs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The table accountInfo (columns access_token, bduss, username, userid, expires_in; see
 * AccountContentResolverHelper).
 */
public class SsoAccountProvider extends ContentProvider {

    private static final String TABLE = "accountInfo";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "pcs_sso_account.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE
                        + " (access_token TEXT, bduss TEXT, username TEXT, userid TEXT, expires_in TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return changed(uri, helper.getWritableDatabase().delete(TABLE, selection, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return changed(uri, helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private int changed(Uri uri, int rows) {
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
