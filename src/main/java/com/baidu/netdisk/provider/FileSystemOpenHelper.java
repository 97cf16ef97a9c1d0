package com.baidu.netdisk.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * The per-user database behind {@link FileSystemProvider}: one file per account uid
 * ("filesystem_UID.db"), so a user switch never shows another user's cache. It holds the cloud
 * file cache (cachefilelist), the rows seen during a forced directory refresh
 * (refresh_directory_files), the album backup records (userconf), the md5s of backed-up album
 * files (backup_md5list), the SMS backup log (sms_operation_list) and the tool box app list
 * (strengthen_app_list). Column names are those of {@link FileSystemContract}.
 */
public class FileSystemOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "FileSystemOpenHelper";

    private static final String DATABASE_NAME_PREFIX = "filesystem_";

    private static final int DATABASE_VERSION = 1;

    /**
     * The columns of a cloud file, shared by cachefilelist and refresh_directory_files. A server
     * path appears once per table (compared without regard to case), so inserting a file again
     * replaces its row.
     */
    private static final String FILE_COLUMNS = "("
            + FileSystemContract.Files._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FileSystemContract.Files.FID + " TEXT,"
            + FileSystemContract.Files.STATE + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.ISDIR + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.FILE_SIZE + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.SERVER_CTIME + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.SERVER_MTIME + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.CLIENT_CTIME + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.CLIENT_MTIME + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.SERVER_PATH + " TEXT NOT NULL COLLATE NOCASE,"
            + FileSystemContract.Files.S3_HANDLE + " TEXT,"
            + FileSystemContract.Files.FILE_NAME + " TEXT,"
            + FileSystemContract.Files.FILE_MD5 + " TEXT,"
            + FileSystemContract.Files.FILE_PROPERTY + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.FILE_TRUE_MD5 + " TEXT,"
            + FileSystemContract.Files.LOCAL_PATH + " TEXT,"
            + FileSystemContract.Files.PARENT_PATH + " TEXT COLLATE NOCASE,"
            + FileSystemContract.Files.FILE_CATEGORY + " INTEGER DEFAULT 0,"
            + FileSystemContract.Files.LOCAL_LAST_MODIFY_TIME + " INTEGER DEFAULT 0,"
            + "UNIQUE (" + FileSystemContract.Files.SERVER_PATH + ") ON CONFLICT REPLACE)";

    public FileSystemOpenHelper(Context context, String uid) {
        super(context, DATABASE_NAME_PREFIX + uid + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NetdiskLog.debug(TAG, "onCreate");
        db.execSQL("CREATE TABLE " + FileSystemContract.Files.TABLE + FILE_COLUMNS);
        db.execSQL("CREATE INDEX cachefilelist_parent_path ON " + FileSystemContract.Files.TABLE + "("
                + FileSystemContract.Files.PARENT_PATH + ")");
        db.execSQL("CREATE INDEX cachefilelist_category ON " + FileSystemContract.Files.TABLE + "("
                + FileSystemContract.Files.FILE_CATEGORY + ")");

        db.execSQL("CREATE TABLE " + FileSystemContract.Files.REFRESH_TABLE + FILE_COLUMNS);
        db.execSQL("CREATE INDEX refresh_directory_files_parent_path ON " + FileSystemContract.Files.REFRESH_TABLE
                + "(" + FileSystemContract.Files.PARENT_PATH + ")");

        db.execSQL("CREATE TABLE " + FileSystemContract.UserConf.TABLE + "("
                + UserConfColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + UserConfColumns.FUNCTION + " TEXT NOT NULL,"
                + UserConfColumns.VALUE + " TEXT NOT NULL,"
                + UserConfColumns.IS_SERVER + " INTEGER DEFAULT 0,"
                + UserConfColumns.STATE + " INTEGER DEFAULT 0,"
                + "UNIQUE (" + UserConfColumns.FUNCTION + "," + UserConfColumns.VALUE + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + FileSystemContract.BackupMd5.TABLE + "("
                + FileSystemContract.BackupMd5._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FileSystemContract.BackupMd5.MD5 + " TEXT,"
                + FileSystemContract.BackupMd5.SERVER_PATH + " TEXT,"
                + "UNIQUE (" + FileSystemContract.BackupMd5.MD5 + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + FileSystemContract.SmsRecord.TABLE + "("
                + FileSystemContract.SmsRecord._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FileSystemContract.SmsRecord.ACTION + " INTEGER,"
                + FileSystemContract.SmsRecord.DATE + " INTEGER,"
                + FileSystemContract.SmsRecord.SUCCESS_NUM + " INTEGER DEFAULT 0,"
                + FileSystemContract.SmsRecord.FAIL_NUM + " INTEGER DEFAULT 0,"
                + FileSystemContract.SmsRecord.CLOUD_NUM + " INTEGER DEFAULT 0,"
                + FileSystemContract.SmsRecord.LOCAL_NUM + " INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE " + FileSystemContract.StrengthenApp.TABLE + "("
                + FileSystemContract.StrengthenApp._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FileSystemContract.StrengthenApp.APP_ID + " INTEGER NOT NULL,"
                + FileSystemContract.StrengthenApp.APP_TITLE + " TEXT,"
                + FileSystemContract.StrengthenApp.APP_DESC + " TEXT,"
                + FileSystemContract.StrengthenApp.APP_CONTENT + " TEXT,"
                + FileSystemContract.StrengthenApp.DOWNLOAD_URL + " TEXT,"
                + FileSystemContract.StrengthenApp.ICON_URL + " TEXT,"
                + FileSystemContract.StrengthenApp.ORIGINAL_URL + " TEXT,"
                + FileSystemContract.StrengthenApp.APP_SIZE + " TEXT,"
                + FileSystemContract.StrengthenApp.APP_TYPE + " INTEGER DEFAULT 0,"
                + FileSystemContract.StrengthenApp.PACKAGE_NAME + " TEXT COLLATE NOCASE,"
                + FileSystemContract.StrengthenApp.IS_RECOMMEND + " INTEGER DEFAULT 0,"
                + FileSystemContract.StrengthenApp.IS_NEW + " INTEGER DEFAULT 0,"
                + FileSystemContract.StrengthenApp.IS_INSTALLED + " INTEGER DEFAULT 0,"
                + "UNIQUE (" + FileSystemContract.StrengthenApp.APP_ID + ") ON CONFLICT REPLACE)");
    }

    /**
     * The tables only cache what the server holds, so an older layout is dropped and built anew;
     * the next refresh fills it again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NetdiskLog.debug(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
        dropTables(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NetdiskLog.debug(TAG, "onDowngrade " + oldVersion + " -> " + newVersion);
        dropTables(db);
        onCreate(db);
    }

    private static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + FileSystemContract.Files.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FileSystemContract.Files.REFRESH_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FileSystemContract.UserConf.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FileSystemContract.BackupMd5.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FileSystemContract.SmsRecord.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FileSystemContract.StrengthenApp.TABLE);
    }

    /**
     * Columns of the album backup records (table userconf): the function a record belongs to
     * ("albumbackup"), its value (local path and modification time joined by ",,"), whether the
     * server reported it, and its backup state (0 done).
     */
    public interface UserConfColumns {
        String _ID = "_id";
        String FUNCTION = "function";
        String VALUE = "value";
        String IS_SERVER = "is_server";
        String STATE = "state";
    }
}
