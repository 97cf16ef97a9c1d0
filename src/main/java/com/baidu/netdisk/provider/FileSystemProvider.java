/*
 * Serves per-account file-cache and settings data through Android content URIs by mapping each URI
 * to an integer code and sending it either to tables in a lazily opened SQLite helper or to two
 * in-memory stores: the search rows in mPendingValues and the per-account refresh flags in
 * mRefreshingStates. Most database paths first compare the account id carried in the URI with the
 * logged-in account and give up with null or -1 when they differ. They then reach the database
 * only through getOpenHelper. An update on the databases URI closes the helper and clears the
 * search rows, so the next access reopens it for whoever is logged in. applyBatch runs many
 * operations in one transaction, aborts with a rollback when the account changes mid-batch, and
 * sends a single change notification for search rows.
 */
package com.baidu.netdisk.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class FileSystemProvider extends ContentProvider {

    /**
     * Built once per class load. Every public method resolves its URI through this matcher, and
     * the same integer codes are reused by buildQueryBuilder and buildSelectionBuilder.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Monitor for the double-checked lazy creation of mOpenHelper in getOpenHelper.
     */
    private static final Integer sOpenHelperLock = 0;

    /**
     * Created on demand by getOpenHelper for the uid logged in at that moment, and set back to
     * null only by closeOpenHelper.
     */
    private FileSystemOpenHelper mOpenHelper;

    /**
     * Rows written through the search URI (code 300). They live only in memory, never in the
     * database. Query 300 reads them, and delete 300 and closeOpenHelper clear them. Every access
     * holds this list's monitor.
     */
    private final ArrayList<ContentValues> mPendingValues = new ArrayList<ContentValues>(0);

    /**
     * Maps an account id taken from a URI to the set of refresh keys currently marked as
     * refreshing. It is written by update 402 and read by query 402, is guarded by its own
     * monitor, and is lost when the process ends.
     */
    private final HashMap<String, HashSet<String>> mRefreshingStates = new HashMap<String, HashSet<String>>();

    private static UriMatcher buildUriMatcher() {
        // Unmatched URIs yield NO_MATCH (-1), which the switch statements below fall into as their
        // default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = FileSystemContract.AUTHORITY;
        matcher.addURI(authority, "databases", 100);
        matcher.addURI(authority, "files", 200);
        matcher.addURI(authority, "files/serverpath/*", 201);
        // "#" matches only a segment made of digits, while "*" matches any single segment.
        matcher.addURI(authority, "files/category/#/files", 202);
        matcher.addURI(authority, "files/directory/*/files", 203);
        // The trailing slash adds no segment because String.split drops trailing empty strings.
        // This entry therefore matches files/directory/<path>, and 203 is the same path followed
        // by /files.
        matcher.addURI(authority, "files/directory/*/", 204);
        matcher.addURI(authority, "search", 300);
        matcher.addURI(authority, "refresh_files", 400);
        // Here the shared "*" node carries code 401 itself, and its child "state" carries 402.
        // refresh_files/directory/x gives 401, and refresh_files/directory/x/state gives 402.
        matcher.addURI(authority, "refresh_files/directory/*/state", 402);
        matcher.addURI(authority, "refresh_files/directory/*", 401);
        matcher.addURI(authority, "pid", 500);
        matcher.addURI(authority, "userconf", 600);
        matcher.addURI(authority, "backup_md5list", 700);
        matcher.addURI(authority, "backup_md5list_clear", 800);
        matcher.addURI(authority, "sms_operation_list", 900);
        // Children are tried in the order added, so a numeric last segment such as
        // toolbox/strengthen_app/42 resolves to 1001. A segment like com.example.app falls through
        // to the "*" entry and gives 1002.
        matcher.addURI(authority, "toolbox/strengthen_app/#", 1001);
        matcher.addURI(authority, "toolbox/strengthen_app/*", 1002);
        matcher.addURI(authority, "toolbox/strengthen_app", 1000);
        return matcher;
    }

    /**
     * No database is opened here, because which database to use depends on the logged-in uid.
     * Opening is deferred to the first getOpenHelper call.
     */
    @Override
    public boolean onCreate() {
        return true;
    }


    @Override
    public String getType(Uri uri) {
        // Codes with "cursor.item" describe a single row, and codes with "cursor.dir" describe a
        // set. Code 800 (backup_md5list_clear) has no entry, so it throws here just like an
        // unmatched URI.
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case 100:
                return "vnd.android.cursor.dir/vnd.netdisk.database";
            case 300:
                return "vnd.android.cursor.dir/vnd.netdisk.search";
            case 200:
                return "vnd.android.cursor.dir/vnd.netdisk.file";
            case 201:
                return "vnd.android.cursor.item/vnd.netdisk.file";
            case 202:
                return "vnd.android.cursor.dir/vnd.netdisk.file";
            case 203:
                return "vnd.android.cursor.dir/vnd.netdisk.file";
            case 204:
                return "vnd.android.cursor.dir/vnd.netdisk.file";
            case 400:
                return "vnd.android.cursor.dir/vnd.netdisk.file";
            case 401:
                return "vnd.android.cursor.item/vnd.netdisk.file";
            case 402:
                return "vnd.android.cursor.item/vnd.netdisk.file";
            case 500:
                return "vnd.android.cursor.item/vnd.netdisk.pid";
            case 600:
                return "vnd.android.cursor.dir/vnd.netdisk.userconf";
            case 700:
                return "vnd.android.cursor.dir/vnd.netdisk.backup_md5list";
            case 900:
                return "vnd.android.cursor.dir/vnd.netdisk.sms_operation_list";
            case 1000:
                return "vnd.android.cursor.dir/vnd.netdisk.strengthen_app";
            case 1001:
                return "vnd.android.cursor.item/vnd.netdisk.strengthen_app";
            case 1002:
                return "vnd.android.cursor.item/vnd.netdisk.strengthen_app";
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] proj, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        StringBuilder logBuilder = new StringBuilder();
        // The closing parenthesis is appended only when a selection is present. The log line is
        // informational and is not parsed anywhere in this class.
        logBuilder.append("query(uri=").append(uri)
                .append(", proj=").append(Arrays.toString(proj));
        if (selection != null) {
            logBuilder.append(", selection=").append(selection).append(")");
        } else {
            logBuilder.append("");
        }

        NetdiskLog.debug("FileSystemProvider", logBuilder.toString());
        final int match = sUriMatcher.match(uri);
        MatrixCursor result;
        switch (match) {
            // Returns a one-row, one-column cursor holding this provider's process id, so a caller
            // can learn which process hosts the provider. It returns before any account check or
            // notification URI is set.
            case 500: {
                int pid = android.os.Process.myPid();
                result = new MatrixCursor(new String[]{"pid"});
                result.newRow().add(Integer.valueOf(pid));
                return result;
            }
            case 300: {
                // proj must not be null here. MatrixCursor reads its length, and the loop below
                // iterates over it.
                result = new MatrixCursor(proj);
                synchronized (mPendingValues) {
                    // Sorting happens in place on the shared list, so the new order persists for
                    // later readers and for later inserts appended to its end.
                    Collections.sort(mPendingValues, new SortByInsertOrderComparator(this));
                    for (ContentValues contentValues : mPendingValues) {
                        MatrixCursor.RowBuilder builder = result.newRow();
                        // Each projected column is typed by its name. A column missing from every
                        // list below adds no value to the row.
                        for (String column : proj) {
                            if ("fid".equals(column)
                                    || "s3_handle".equals(column)
                                    || "file_md5".equals(column)
                                    || "parent_path".equals(column)
                                    || "file_name".equals(column)
                                    || "server_path".equals(column)
                                    || "local_path".equals(column)
                                    || "file_true_md5".equals(column)) {
                                builder.add(contentValues.getAsString(column));
                            } else if ("file_category".equals(column)
                                    || "state".equals(column)
                                    || "file_property".equals(column)) {
                                builder.add(contentValues.getAsInteger(column));
                            } else if ("file_size".equals(column)
                                    || "server_ctime".equals(column)
                                    || "server_mtime".equals(column)
                                    || "client_ctime".equals(column)
                                    || "client_mtime".equals(column)) {
                                builder.add(contentValues.getAsLong(column));
                            } else if ("isdir".equals(column)) {
                                // getAsBoolean returns a Boolean that is unboxed here, so every
                                // pending row must carry isdir whenever isdir is projected.
                                builder.add(contentValues.getAsBoolean(column) ? 1 : 0);
                            } else if ("_id".equals(column)) {
                                // The value comes from the clock, not from the row. The
                                // millisecond count is cut to its low 32 bits, and then its
                                // absolute value is taken. For example, 4294967396 ms (2^32 + 100)
                                // becomes 100, and rows built within the same millisecond receive
                                // equal values.
                                builder.add(Integer.valueOf(Math.abs((int) System.currentTimeMillis())));
                            }
                        }
                    }
                }
                // A notifyChange on the search URI, sent once at the end of a successful
                // applyBatch, makes this cursor reload.
                result.setNotificationUri(getContext().getContentResolver(), uri);
                cursor = result;
                break;
            }
            case 402: {
                // Unlike the database paths, this one does not compare the account id with the
                // logged-in account. An empty id yields a cursor with the column but zero rows.
                String accountId = CloudUris.getBduss(uri);
                result = new MatrixCursor(new String[]{"state_is_refreshing"});
                if (!TextUtils.isEmpty(accountId)) {
                    MatrixCursor.RowBuilder builder = result.newRow();
                    String refresKey = RefreshKeyUriParser.getRefreshKey(uri);
                    synchronized (mRefreshingStates) {
                        // The row holds 1 only when this account has a set that contains the
                        // refresh key. An account never seen before, or a key since removed by
                        // update 402, yields 0.
                        if (!mRefreshingStates.containsKey(accountId)) {
                            builder.add(Integer.valueOf(0));
                        } else {
                            if (mRefreshingStates.get(accountId).contains(refresKey)) {
                                builder.add(Integer.valueOf(1));
                            } else {
                                builder.add(Integer.valueOf(0));
                            }
                        }
                    }
                }
                cursor = result;
                break;
            }
            case 600: {
                // These three table reads pass selection and sortOrder straight to SQLite. They
                // skip the account comparison and return null only when nobody is logged in.
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return null;
                }
                final SQLiteDatabase db = openHelper.getReadableDatabase();
                Cursor query = db.query("userconf", null,
                        selection, selectionArgs, null, null, sortOrder);
                if (query != null) {
                    query.setNotificationUri(getContext().getContentResolver(), uri);
                }
                cursor = query;
                break;

            }
            case 700: {
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return null;
                }
                final SQLiteDatabase db = openHelper.getReadableDatabase();
                Cursor query = db.query("backup_md5list", null,
                        selection, selectionArgs, null, null, sortOrder);
                if (query != null) {
                    query.setNotificationUri(getContext().getContentResolver(), uri);
                }
                cursor = query;
                break;
            }
            case 900: {
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return null;
                }
                final SQLiteDatabase db = openHelper.getReadableDatabase();
                Cursor query = db.query("sms_operation_list", null,
                        selection, selectionArgs, null, null, sortOrder);
                if (query != null) {
                    query.setNotificationUri(getContext().getContentResolver(), uri);
                }
                cursor = query;
                break;
            }
            default: {
                String accountId = CloudUris.getBduss(uri);
                // A URI without an account id passes this check, while a URI naming another
                // account returns null because cursor is still null.
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return cursor;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return null;
                }
                final SQLiteDatabase db = openHelper.getReadableDatabase();
                // buildQueryBuilder throws UnsupportedOperationException for codes it does not
                // handle, such as 100, 400, 401 or an unmatched URI. The caller's selection is
                // added to the builder's own constraints.
                cursor = buildQueryBuilder(uri, match)
                        .where(selection, selectionArgs)
                        .query(db, proj, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("insert(uri=").append(uri)
                .append(", values=").append(values == null ? "null" : values.toString())
                .append(")");

        NetdiskLog.debug("FileSystemProvider", logBuilder.toString());
        String accountId = CloudUris.getBduss(uri);
        // Insert is stricter than the other methods: the URI must carry an account id, and it must
        // equal the logged-in one. Otherwise null is returned before any table is touched.
        if (TextUtils.isEmpty(accountId) || !accountId.equals(AccountUtils.getInstance().getBduss())) {
            NetdiskLog.debug("FileSystemProvider", "insert bduss is invalid");
            return null;
        }
        FileSystemOpenHelper openHelper = getOpenHelper();
        if (openHelper == null) {
            NetdiskLog.debug("FileSystemProvider", "insert openHelper is null");
            return null;
        }
        Uri response = null;
        // The optional CONFLICT query parameter holds an SQLiteDatabase conflict constant. For
        // example, ?CONFLICT=4 selects CONFLICT_IGNORE, and an absent value means
        // CONFLICT_REPLACE. A non-numeric value makes parseInt throw NumberFormatException.
        String conflictStr = uri.getQueryParameter("CONFLICT");
        int conflictMode;
        if (TextUtils.isEmpty(conflictStr)) {
            conflictMode = SQLiteDatabase.CONFLICT_REPLACE;
        } else {
            conflictMode = Integer.parseInt(conflictStr);
        }

        final int match = sUriMatcher.match(uri);

        switch (match) {
            // The row is only appended to the in-memory list, and no change is notified here.
            // Within applyBatch the search URI is notified once at the end, but a standalone
            // insert leaves observers unaware.
            case 300: {
                synchronized (mPendingValues) {
                    mPendingValues.add(values);
                }
                response = CloudUris.buildServerPathUri(values.getAsString("server_path"), accountId);
                break;
            }
            case 400: {
                SQLiteDatabase db = openHelper.getWritableDatabase();
                // insertWithOnConflict returns -1 when the row is not written, for instance when
                // it is ignored on conflict. Only a positive row id triggers the notification.
                long result = db.insertWithOnConflict("refresh_directory_files", null, values,
                        conflictMode);
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "insert conflict :" + conflictMode + ", result:" + result);
                response = CloudUris.buildFidUri(values.getAsString("fid"));
                break;
            }
            // Stores into the same cachefilelist table as the default branch but answers with a
            // directory URI built from server_path instead of a fid URI.
            case 204: {
                SQLiteDatabase db = openHelper.getWritableDatabase();
                final long result = db.insertWithOnConflict("cachefilelist", null, values,
                        conflictMode);
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "insert FILES_DIRECTORY id:" + result);
                NetdiskLog.debug("FileSystemProvider", "insert Files.FILE_SERVER_PATH:"
                        + values.getAsString("server_path"));
                response = CloudUris.buildDirectoryUri(
                        values.getAsString("server_path"), accountId);
                break;
            }
            case 600: {
                SQLiteDatabase db = openHelper.getWritableDatabase();
                long result = db
                        .insertWithOnConflict("userconf", null, values, conflictMode);
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "insert result:" + result);
                response = FileSystemContract.UserConf.buildUri(values.getAsString("_id"));
                // This case and the next three return directly instead of breaking, which has the
                // same effect as the shared return at the end.
                return response;
            }
            case 700: {
                SQLiteDatabase db = openHelper.getWritableDatabase();
                long result = db
                        .insertWithOnConflict("backup_md5list", null, values, conflictMode);
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "insert result:" + result);
                response = ContentUriBuilder.buildUri(values.getAsString("_id"));
                return response;
            }
            case 900: {
                SQLiteDatabase db = openHelper.getWritableDatabase();
                long result = db.insertWithOnConflict("sms_operation_list", null, values,
                        conflictMode);
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "insert result:" + result);
                response = SmsOperationUriParser.buildUri(values.getAsString("_id"));
                return response;
            }
            case 1000: {
                SQLiteDatabase db = openHelper.getWritableDatabase();
                long result = db.insertWithOnConflict("strengthen_app_list", null, values,
                        conflictMode);
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "insert result:" + result);
                response = ProviderUris.buildStrengthenAppItemUri(accountId, values.getAsInteger("app_id")
                );
                return response;
            }
            // Every other code lands here, including unmatched URIs (-1), and inserts into
            // cachefilelist. The returned URI is built from the fid value.
            default: {
                SQLiteDatabase db = openHelper.getWritableDatabase();
                long result = db.insertWithOnConflict("cachefilelist", null, values,
                        conflictMode);
                if (result > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "insert conflict :" + conflictMode + ", result:" + result);
                response = CloudUris.buildFidUri(values.getAsString("fid"));
                break;
            }
        }
        return response;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("delete(uri=").append(uri).append(")");
        if (selection != null) {
            logBuilder.append(", selection=").append(selection);
        }

        NetdiskLog.debug("FileSystemProvider", logBuilder.toString());
        // -1 means the request was refused, because of another account or no logged-in user, which
        // keeps it distinct from 0 rows deleted.
        int retVal = -1;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case 204: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                String parentPath = CloudUris.getParentPath(uri);
                // Removes cached entries under this parent path whose server_path does not appear
                // in refresh_directory_files for the same parent. For example, with /a/x and /a/y
                // cached and only /a/x refreshed, /a/y is deleted. Both placeholders are bound to
                // parentPath, and both comparisons ignore case.
                String where = "parent_path"
                        + "=? COLLATE NOCASE AND "
                        + "server_path"
                        + " NOT IN(SELECT "
                        + "server_path"
                        + " FROM "
                        + "refresh_directory_files"
                        + " WHERE "
                        + "parent_path"
                        + "=? COLLATE NOCASE)";
                NetdiskLog.debug("FileSystemProvider", "where:" + where);
                SQLiteDatabase db = openHelper.getWritableDatabase();
                // buildSelectionBuilder gives the whole cachefilelist for code 204, so the clause
                // above is the only filter, and the caller's selection is ignored.
                retVal = buildSelectionBuilder(uri).where(where, parentPath, parentPath).delete(db);
                if (retVal > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "强刷删掉脏数据" + retVal + "条");
                return retVal;
            }
            // Discards every pending search row and returns how many there were. No account check,
            // database access or notification is involved.
            case 300: {
                synchronized (mPendingValues) {
                    retVal = mPendingValues.size();
                    mPendingValues.clear();
                }
                break;
            }
            case 600: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                SQLiteDatabase db = openHelper.getWritableDatabase();
                // The caller's selection is applied as given, so a null selection deletes every
                // row of userconf.
                retVal = db.delete("userconf", selection, selectionArgs);
                if (retVal > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "删除相册备份配置" + retVal + "条");
                break;
            }
            case 700: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                SQLiteDatabase db = openHelper.getWritableDatabase();
                retVal = db.delete("backup_md5list", selection, selectionArgs);
                if (retVal > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "删除相册备份md5" + retVal + "条");
                break;
            }
            case 800: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                SQLiteDatabase db = openHelper.getWritableDatabase();
                // Deletes every row of backup_md5list whatever the selection. It sends no
                // notification and reports 1 rather than the number of rows removed.
                db.execSQL("delete from backup_md5list");
                return 1;
            }
            default: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                SQLiteDatabase db = openHelper.getWritableDatabase();
                // buildSelectionBuilder throws UnsupportedOperationException for codes other than
                // 200, 401, 204 and 1000. For example, deleting via a server-path URI (201)
                // throws.
                retVal = buildSelectionBuilder(uri).where(selection, selectionArgs).delete(db);
                if (retVal > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "delete(uri=" + uri + ") retVal：" + retVal);
                break;
            }
        }
        return retVal;
    }

    /**
     * 只要已经登陆了，就会返回openhelper
     */
    private FileSystemOpenHelper getOpenHelper() {
        // Returns null when no uid is set. When the uid is set but the account id (bduss) is empty
        // and no helper exists yet, it also returns null. The account id is read again inside the
        // lock, so only one thread creates the helper. An existing helper is returned unchanged
        // even if the uid has since changed, until closeOpenHelper resets the field.
        String uid = AccountUtils.getInstance().getUidValue();
        if (TextUtils.isEmpty(uid)) {
            NetdiskLog.debug("FileSystemProvider", "userinfo is empty");
            return null;
        } else {
            String bduss = AccountUtils.getInstance().getBduss();
            if (mOpenHelper == null && !TextUtils.isEmpty(bduss)) {
                synchronized (sOpenHelperLock) {
                    bduss = AccountUtils.getInstance().getBduss();
                    if (mOpenHelper == null && !TextUtils.isEmpty(bduss)) {
                        NetdiskLog.debug("FileSystemProvider", "mOpenHelper init");
                        mOpenHelper = new FileSystemOpenHelper(getContext(), uid);
                    }
                }
            }
            return mOpenHelper;
        }
    }

    private void closeOpenHelper() {
        // Search rows are cleared first so they do not outlive the database they were shown
        // alongside. Afterwards getOpenHelper builds a new helper on its next call.
        synchronized (mPendingValues) {
            mPendingValues.clear();
        }
        if (mOpenHelper != null) {
            mOpenHelper.close();
            NetdiskLog.debug("FileSystemProvider", "mOpenHelper = null");
            mOpenHelper = null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("update(uri=").append(uri)
                .append(", values=").append(values == null ? "null" : values.toString())
                .append(")");
        NetdiskLog.debug("FileSystemProvider", logBuilder.toString());
        int retVal = -1;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case 402: {
                String accountId = CloudUris.getBduss(uri);
                // Only a non-empty account id is required. The account need not be the logged-in
                // one.
                if (TextUtils.isEmpty(accountId)) {
                    return retVal;
                }
                // The values must contain state_is_refreshing, because the Boolean is unboxed and
                // null would throw.
                boolean isRefreshing = values.getAsBoolean("state_is_refreshing");
                String refreshKey = RefreshKeyUriParser.getRefreshKey(uri);
                retVal = 1;
                synchronized (mRefreshingStates) {
                    // A set is created on the first use of an account. Removing a key that is
                    // absent does nothing, and the call always reports 1 and sends no
                    // notification.
                    if (!mRefreshingStates.containsKey(accountId)) {
                        mRefreshingStates.put(accountId, new HashSet<String>());
                    }
                    HashSet<String> refreshingStates = mRefreshingStates.get(accountId);
                    if (isRefreshing) {
                        refreshingStates.add(refreshKey);
                    } else {
                        refreshingStates.remove(refreshKey);
                    }
                }
                return retVal;
            }
            case 100: {
                // Runs with no account check, and it is also the route applyBatch uses to close
                // the database. Observers of the databases URI are told so that they can reopen
                // data for the current user.
                closeOpenHelper();
                getContext().getContentResolver().notifyChange(uri, null, false);
                NetdiskLog.debug("FileSystemProvider", "close database");
                return 1;
            }
            case 1002: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                SQLiteDatabase db = openHelper.getWritableDatabase();
                NetdiskLog.e("StrengthenApp", "buildSimpleSelection STRENGTHEN_APP_PACKAGENAME"
                        + uri.toString());
                SqlQueryBuilder builder = new SqlQueryBuilder();
                String packageName = ProviderUris.getPackageName(uri);
                // Rows are matched by the package name taken from the URI, ignoring case, and the
                // caller's selection is added by a second where call.
                builder.table("strengthen_app_list")
                        .where("package_name=? COLLATE NOCASE",
                                packageName);
                retVal = builder.where(selection, selectionArgs).update(db, values);
                // The notification goes to the account's whole strengthen-app list URI rather than
                // to the item URI that was updated, so list observers refresh.
                if (retVal > 0) {
                    getContext().getContentResolver().notifyChange(ProviderUris.buildStrengthenAppUri(accountId), null,
                            false);
                }
                NetdiskLog.debug("FileSystemProvider", "update(uri=" + uri + ") retVal：" + retVal);
                break;
            }
            case 600: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                SQLiteDatabase db = openHelper.getWritableDatabase();
                retVal = db.update("userconf", values, selection, selectionArgs);
                if (retVal > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "更新相册备份用户配置" + retVal + "条");
                break;
            }
            case 700: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                SQLiteDatabase db = openHelper.getWritableDatabase();
                retVal = db.update("backup_md5list", values, selection, selectionArgs);
                if (retVal > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "修改相册备份md5" + retVal + "条");
                break;
            }
            default: {
                String accountId = CloudUris.getBduss(uri);
                if (!TextUtils.isEmpty(accountId) && !accountId.equals(AccountUtils.getInstance().getBduss())) {
                    return retVal;
                }
                FileSystemOpenHelper openHelper = getOpenHelper();
                if (openHelper == null) {
                    return retVal;
                }
                SQLiteDatabase db = openHelper.getWritableDatabase();
                // For 200 and 204 the update covers the whole cachefilelist, filtered only by the
                // caller's selection. For 401 it is limited to refresh_directory_files rows under
                // the URI's parent path.
                retVal = buildSelectionBuilder(uri).where(selection, selectionArgs).update(db, values);
                if (retVal > 0) {
                    getContext().getContentResolver().notifyChange(uri, null, false);
                }
                NetdiskLog.debug("FileSystemProvider", "update(uri=" + uri + ") retVal：" + retVal);
                break;
            }
        }

        return retVal;
    }

    /**
     * Batches are serialized with each other through this object's monitor, but the single-call
     * methods above do not take that monitor. Each operation is applied through this provider's
     * own insert, update or delete with the shared results array. When no user is logged in, an
     * empty array is returned, shorter than the operation list.
     */
    @Override
    public synchronized ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        final FileSystemOpenHelper openHelper = getOpenHelper();
        if (openHelper == null) {
            closeOpenHelper();
            NetdiskLog.debug("FileSystemProvider", "applyBatch() openHelper is null,because user logout");
            return new ContentProviderResult[0];
        }
        final int numOperations = operations.size();
        final ContentProviderResult[] results = new ContentProviderResult[numOperations];
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        // Everything until the end of the loop, or until the next yield, is committed or rolled
        // back as one unit.
        db.beginTransaction();
        boolean isSuccess = false;
        // cleared once the transaction has already been ended inside the loop
        boolean needEndTransaction = true;
        try {
            int i = 0;
            boolean yielded = false;
            for (; i < numOperations; i++) {
                ContentProviderOperation operation = operations.get(i);
                Uri uriTemp = operation.getUri();
                // Each operation is checked again, so a logout or account switch during the batch
                // stops it. A URI without an account id passes as long as someone is logged in.
                String accountId = CloudUris.getBduss(uriTemp);
                String bduss = AccountUtils.getInstance().getBduss();
                if (TextUtils.isEmpty(bduss)
                        || (!TextUtils.isEmpty(accountId) && !accountId.equals(bduss))) {
                    NetdiskLog.debug("FileSystemProvider", "applyBatch() user is logout");
                    needEndTransaction = false;
                    try {
                        // Ending the transaction without marking it successful rolls back every
                        // operation since the last yield. The flag above stops the finally block
                        // from ending it a second time.
                        db.endTransaction();
                    } catch (IllegalStateException e) {
                        NetdiskLog.d("FileSystemProvider", "applyBatch", e);
                    }
                    closeOpenHelper();
                    throw new OperationApplicationException("user is logout");
                }
                final int match = sUriMatcher.match(operation.getUri());
                switch (match) {
                    // The transaction is marked successful and ended here, so every operation
                    // applied so far is committed. The database operation then
                    // closes the helper through update(). The batch returns at once, so any later
                    // slots in results stay null.
                    case 100: {
                        // the database operation runs outside of the transaction
                        needEndTransaction = false;
                        try {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        } catch (IllegalStateException e) {
                            NetdiskLog.d("FileSystemProvider", "applyBatch", e);
                        }
                        results[i] = operation.apply(this, results, i);
                        // Returning here leaves isSuccess false, so the finally block sends no
                        // search notification even if search rows were inserted earlier in this
                        // batch.
                        return results;
                    }
                    default: {
                        results[i] = operation.apply(this, results, i);
                        // The sleep after a yield is 100 ms only for the first yield at index 10
                        // or later, and 10 ms otherwise. yielded turns true only then and stays
                        // true. For example, a contended yield at i=12 sleeps 100 ms, one at i=13
                        // sleeps 10 ms, and one at i=3 sleeps 10 ms without setting the flag. Each
                        // yield commits the work done so far, so a later abort cannot undo it.
                        yielded = db.yieldIfContendedSafely(i >= 10 && !yielded ? 100 : 10) && i >= 10
                                && !yielded ? true : yielded;
                        break;
                    }
                }
            }

            // Reached only when every operation was applied without an exception or an early
            // return.
            db.setTransactionSuccessful();
            isSuccess = true;
            return results;
        } finally {
            try {
                // The flag is false when the transaction was already ended by the logout abort or
                // by the databases case, so it is not ended twice.
                if (needEndTransaction) {
                    db.endTransaction();
                }
                NetdiskLog.debug("FileSystemProvider", "endTransaction");
            } catch (IllegalStateException e) {
                NetdiskLog.d("FileSystemProvider", "applyBatch", e);
            }

            // 批量模式下，search只需要notify一次就行了
            if (isSuccess) {
                // Only the first search operation is notified, using its URI. Operations on tables
                // already notify from within insert, update or delete, and when the batch fails no
                // notification is sent, even for rows committed by an earlier yield.
                final ContentResolver resolver = getContext().getContentResolver();
                for (int i = 0; i < numOperations; i++) {
                    ContentProviderOperation operation = operations.get(i);
                    Uri uri = operation.getUri();
                    int match = sUriMatcher.match(uri);
                    if (match == 300) {
                        resolver.notifyChange(uri, null, false);
                        NetdiskLog.debug("FileSystemProvider", uri + " notifyChange");
                        break;
                    }
                }
            }

        }

    }

    private SqlQueryBuilder buildQueryBuilder(Uri uri, int match) {
        // Maps each readable code to a table plus fixed constraints. The query method then adds
        // the caller's selection and runs the builder.
        final SqlQueryBuilder builder = new SqlQueryBuilder();

        switch (match) {
            case 200: {
                return builder.table("cachefilelist");
            }
            case 201: {
                final String serverPath = CloudUris.getServerPath(uri);
                NetdiskLog.debug("FileSystemProvider", "query FILES_SERVERPATH path:" + serverPath);
                return builder.table("cachefilelist")
                        .where("server_path"
                                + "=? COLLATE NOCASE", serverPath);
            }
            case 202: {
                int categoryId = CloudUris.getCategory(uri);
                NetdiskLog.debug("FileSystemProvider", "query FILES_CATEGORY_FILES categoryId:" + categoryId);
                return builder.table("cachefilelist")
                        .where("file_category" + "=?", String.valueOf(categoryId))
                        .where("isdir" + "=0", new String[0]);
            }
            case 203: {
                final String parentPath = CloudUris.getParentPath(uri);
                NetdiskLog.debug("FileSystemProvider", "query DIRECTORIES_PATH_FILES path:" + parentPath);
                // Lists every entry whose parent path matches, ignoring case. Code 204 below
                // narrows the same filter to directories.
                return builder.table("cachefilelist")
                        .where("parent_path"
                                + "=? COLLATE NOCASE", parentPath);
            }
            case 204: {
                final String parentPath = CloudUris.getParentPath(uri);
                NetdiskLog.debug("FileSystemProvider", "query DIRECTORIES_DIRECTORY parentPath:" + parentPath);
                return builder.table("cachefilelist")
                        .where("parent_path"
                                + "=? COLLATE NOCASE", parentPath)
                        .where("isdir" + "=1", new String[0]);
            }
            case 1001: {
                final int appId = ProviderUris.getAppId(uri);
                NetdiskLog.debug("FileSystemProvider", "query STRENGTHEN_APP_ITEM appId:" + appId);
                return builder.table("strengthen_app_list")
                        .where("app_id" + "=?", String.valueOf(appId));
            }
            case 1000:
                return builder.table("strengthen_app_list");
            case 1002: {
                String packageName = ProviderUris.getPackageName(uri);
                NetdiskLog.debug("FileSystemProvider", "query STRENGTHEN_APP_PACKAGENAME packageName:" + packageName);
                // String.valueOf turns a null package name into the text "null" instead of passing
                // null as the argument.
                return builder.table("strengthen_app_list").
                        where("package_name" + "=? COLLATE NOCASE",
                                String.valueOf(packageName));
            }
            default:
                NetdiskLog.debug("FileSystemProvider", "Unknown uri: " + uri);
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    private SqlQueryBuilder buildSelectionBuilder(Uri uri) {

        SqlQueryBuilder builder = new SqlQueryBuilder();
        // Covers fewer codes than buildQueryBuilder and is used for delete and update. Here code
        // 204 yields the unfiltered cachefilelist, unlike the directory filter applied when
        // querying.
        switch (sUriMatcher.match(uri)) {
            case 200:
                return builder.table("cachefilelist");
            case 401: {
                // Limits writes on refresh_directory_files to the rows under the parent path named
                // in the URI, ignoring case.
                String parentPath = CloudUris.getParentPath(uri);
                return builder
                        .table("refresh_directory_files")
                        .where("parent_path"
                                + "=? COLLATE NOCASE", parentPath);
            }
            case 204:
                return builder.table("cachefilelist");
            case 1000:
                return builder.table("strengthen_app_list");

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }
}
