package com.baidu.netdisk.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.netdisk.NetDiskApplication;

/**
 * The app's own database netdisk.db. Its table account numbers the passport accounts used on this
 * phone: _id is the local account id that other tables (such as the transfer tasks) refer to, and
 * account holds the passport uid, once each.
 */
public class NetDiskDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "netdisk.db";

    private static final int DATABASE_VERSION = 1;

    private static NetDiskDatabase sInstance = null;

    private NetDiskDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The process-wide instance, opened on the application context.
     */
    public static synchronized NetDiskDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new NetDiskDatabase(NetDiskApplication.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account TEXT NOT NULL,"
                + "UNIQUE(account))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the row id of the new row, or -1 when it could not be inserted
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Same as {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String)};
     * the caller closes the cursor.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
                orderBy);
    }
}
