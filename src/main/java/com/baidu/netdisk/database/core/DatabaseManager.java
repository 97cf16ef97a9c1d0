package com.baidu.netdisk.database.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * Access to the transfer list database of {@link DatabaseHelper}: queries, and the transactions
 * that group the many inserts of a large batch of new tasks into one commit.
 * <p>
 * A transaction belongs to the thread that began it; endTransaction commits what was written
 * since beginTransaction.
 */
public class DatabaseManager {

    private static final String TAG = "DatabaseManager";

    private static DatabaseManager sInstance;

    private DatabaseManager() {
    }

    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase();
    }

    /**
     * Same arguments as {@link SQLiteDatabase#query(String, String[], String, String[], String,
     * String, String)}; the values of the selection go in selectionArgs. Returns null when the
     * database can't be opened.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        try {
            return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
                    orderBy);
        } catch (RuntimeException e) {
            NetdiskLog.error(TAG, "query " + table, e);
            return null;
        }
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    /**
     * Commits the transaction this thread began. Does nothing when the thread has none.
     */
    public void endTransaction() {
        SQLiteDatabase db = getDatabase();
        if (!db.inTransaction()) {
            return;
        }
        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
