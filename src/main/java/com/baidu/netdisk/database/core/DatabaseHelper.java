package com.baidu.netdisk.database.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * The local database of the transfer list ("netdisk_task.db"). Its table taskinfo keeps one row
 * per upload or download task of every account, so the transfer list survives a restart of the
 * app: TaskManager reads the rows back with {@link DatabaseManager#query}.
 * <p>
 * Columns of taskinfo: _id, account_id, type (0 upload, 1 download), state (the TaskState code),
 * local_url, remote_url, size (total bytes), date (creation time in ms), offset_size (bytes
 * transferred), extra_info_num (the task's sub-state) and data1 to data4 (file name, extra info,
 * md5, thumbnail url).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    static final String DATABASE_NAME = "netdisk_task.db";

    static final int DATABASE_VERSION = 1;

    public static final String TABLE_TASK_INFO = "taskinfo";

    private static DatabaseHelper sInstance;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper of the application, made on first use.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(NetDiskApplication.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The writable database; it stays open for the life of the process.
     */
    public static SQLiteDatabase getDatabase() {
        return getInstance().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NetdiskLog.info(TAG, "create " + DATABASE_NAME);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TASK_INFO + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account_id INTEGER NOT NULL DEFAULT -1,"
                + "type INTEGER NOT NULL DEFAULT 0,"
                + "state INTEGER NOT NULL DEFAULT 100,"
                + "local_url TEXT,"
                + "remote_url TEXT,"
                + "size INTEGER NOT NULL DEFAULT 0,"
                + "date INTEGER NOT NULL DEFAULT 0,"
                + "offset_size INTEGER NOT NULL DEFAULT 0,"
                + "extra_info_num INTEGER NOT NULL DEFAULT 0,"
                + "data1 TEXT,"
                + "data2 TEXT,"
                + "data3 TEXT,"
                + "data4 TEXT"
                + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS taskinfo_account_index ON " + TABLE_TASK_INFO
                + " (account_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far; tasks are never dropped on an upgrade.
        onCreate(db);
    }
}
