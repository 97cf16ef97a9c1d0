/*
 * Creates account.db with a single info table that holds one row per account: session tokens,
 * social-login details, the current-login flag and lock-password state.
 */
package com.baidu.netdisk.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

class AccountDbHelper extends SQLiteOpenHelper {
    public AccountDbHelper(Context context) {
        // The path swaps "files" for "databases" in the app's files directory, so
        // /data/data/pkg/files becomes /data/data/pkg/databases/account.db. The schema version is
        // 1.
        super(context, context.getFilesDir().getAbsolutePath().replace("files", "databases")
                + File.separator + "account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    private void createTables(SQLiteDatabase db) {
        // UNIQUE(account_uid) allows one row per uid, which matches AccountDataSource updating by
        // uid or else inserting. account_uid and account_bduss are NOT NULL, so a row lacking
        // either is rejected.
        String sql = "CREATE TABLE info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "account_uid TEXT not null,"
                + "account_name TEXT,"
                + "account_phone TEXT,"
                + "account_email TEXT,"
                + "account_bduss TEXT not null,"
                + "account_auth TEXT,"
                + "account_ptoken TEXT,"
                + "account_stoken TEXT,"
                + "account_weakpass TEXT,"
                + "account_os_is_binded INTEGER,"
                + "account_os_type INTEGER, "
                + "account_os_sex TEXT,"
                + "account_os_headurl TEXT,"
                + "account_os_username TEXT,"
                + "account_type INTEGER,"
                + "is_first_login INTEGER,"
                + "is_current_login INTEGER NOT NULL DEFAULT 0,"
                + "lock_password TEXT,"
                + "is_lock_password_enabled INTEGER NOT NULL DEFAULT 0,"

                + "UNIQUE(account_uid)"
                + ")";

        db.execSQL(sql);
    }
}
