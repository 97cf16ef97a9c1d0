package com.baidu.netdisk.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.pickfile.PickedFileItem;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.File;

/**
 * Records of the files that uploads (album backups included) have finished: one row per local
 * file with its remote path, size and modification time, kept in the local database
 * "upload_record.db".
 */
public final class RecordDao {

    private static final String TAG = "RecordDao";

    static final String DATABASE_NAME = "upload_record.db";
    static final int DATABASE_VERSION = 1;
    static final String TABLE_NAME = "upload_record";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LOCAL_PATH = "local_path";
    public static final String COLUMN_REMOTE_PATH = "remote_path";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_LAST_MODIFIED = "last_modified";
    public static final String COLUMN_RECORD_TIME = "record_time";

    private static RecordOpenHelper openHelper;

    private RecordDao() {
    }

    private static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            openHelper = new RecordOpenHelper(NetDiskApplication.getInstance());
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * Stores the finished upload of one file. The item's category holds the remote path. A file
     * recorded again replaces its earlier row.
     *
     * @return the row id, or -1 when the insert failed
     */
    public static long insert(PickedFileItem item) {
        if (item == null || item.getPath() == null) {
            return -1;
        }
        File file = new File(item.getPath());
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCAL_PATH, item.getPath());
        values.put(COLUMN_REMOTE_PATH, item.getCategory());
        values.put(COLUMN_SIZE, file.length());
        values.put(COLUMN_LAST_MODIFIED, file.lastModified());
        values.put(COLUMN_RECORD_TIME, System.currentTimeMillis());
        try {
            return getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            NetdiskLog.e(TAG, "insert record failed", e);
            return -1;
        }
    }

    /**
     * @return whether the local file has a record
     */
    public static boolean contains(String localPath) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE_NAME, new String[] {
                COLUMN_ID
            }, COLUMN_LOCAL_PATH + "=?", new String[] {
                localPath
            }, null, null, null);
            return cursor != null && cursor.moveToFirst();
        } catch (SQLException e) {
            NetdiskLog.e(TAG, "query record failed", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the record of one local file.
     *
     * @return the number of rows removed
     */
    public static int delete(String localPath) {
        try {
            return getDatabase().delete(TABLE_NAME, COLUMN_LOCAL_PATH + "=?", new String[] {
                localPath
            });
        } catch (SQLException e) {
            NetdiskLog.e(TAG, "delete record failed", e);
            return 0;
        }
    }

    /**
     * Creates the record table.
     */
    static class RecordOpenHelper extends SQLiteOpenHelper {

        RecordOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_LOCAL_PATH + " TEXT NOT NULL UNIQUE, " + COLUMN_REMOTE_PATH + " TEXT, "
                    + COLUMN_SIZE + " INTEGER, " + COLUMN_LAST_MODIFIED + " INTEGER, "
                    + COLUMN_RECORD_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
