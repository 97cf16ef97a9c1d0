/*
 * Serves the account-scoped resource tables through content uris. Each call matches the uri to a
 * code, maps the code to a table with tableOf, refuses uris of another account, and runs its SQL
 * on the database that getDatabase opens for the signed-in uid, reopening it when the uid changes.
 * Queries of the resource list go through a join with the favorites; other calls combine the
 * caller's selection with the id or task id from the path through SelectionBuilder. Writes that
 * change rows notify observers on the table's root path unless the uri carries notify=false. An
 * update on the databases path closes the database, and applyBatch wraps any other batch in one
 * transaction.
 */
package com.baidu.netdisk.provider.resources;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content provider of the resource features: hot resources, the resource list by category,
 * favorite resources, offline download tasks, the history of saved resource pages and the files
 * received through shares, kept in the signed-in account's "resources.db"
 * ({@link ResourcesDatabaseHelper}). The uris are built by the *Uris classes of this package and
 * described in {@link ResourcesContract}.
 */
public class ResourcesProvider extends ContentProvider {

    private static final String TAG = "ResourcesProvider";

    /**
     * Match codes grouped by hundreds per table, so tableOf and pathOf can map several codes of
     * one table to the same table name and path.
     */
    private static final int HOT_RESOURCES = 100;
    private static final int CATEGORY_RESOURCES = 200;
    private static final int CATEGORY_RESOURCES_CATEGORY = 201;
    private static final int CATEGORY_RESOURCES_MULTI = 202;
    private static final int FAVORITE_RESOURCES = 300;
    private static final int FAVORITE_RESOURCES_ID = 301;
    private static final int OFFLINE_RESOURCES = 400;
    private static final int HISTORY_RESOURCES = 500;
    private static final int HISTORY_RESOURCES_ID = 501;
    private static final int SHARE_RESOURCES = 600;
    private static final int SHARE_RESOURCES_ID = 601;
    private static final int SHARE_RESOURCES_TASK = 602;
    private static final int DATABASES = 700;

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Pulls signed integers out of the multi-category argument: "(2, 3, 4)" yields "2", "3" and
     * "4", and any text around them is ignored.
     */
    private static final Pattern INTEGER = Pattern.compile("-?\\d+");

    /**
     * Guards openHelper and openUid, so the helper and the uid it was opened for change together.
     */
    private final Object helperLock = new Object();
    /**
     * Opened lazily by getDatabase and dropped by closeDatabase; null means no database is open.
     */
    private ResourcesDatabaseHelper openHelper;
    /** The uid whose database openHelper holds. */
    private String openUid;

    /**
     * A "#" segment matches only digits, so .../category/abc gets no match and the calls below
     * throw for it.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = ResourcesContract.AUTHORITY;
        matcher.addURI(authority, ResourcesContract.PATH_HOT_RESOURCES, HOT_RESOURCES);
        matcher.addURI(authority, ResourcesContract.PATH_CATEGORY_RESOURCES, CATEGORY_RESOURCES);
        matcher.addURI(authority, ResourcesContract.PATH_CATEGORY_RESOURCES + "/" + ResourcesContract.PATH_CATEGORY
                + "/#", CATEGORY_RESOURCES_CATEGORY);
        matcher.addURI(authority, ResourcesContract.PATH_CATEGORY_RESOURCES + "/"
                + ResourcesContract.PATH_MULTI_CATEGORY, CATEGORY_RESOURCES_MULTI);
        matcher.addURI(authority, ResourcesContract.PATH_FAVORITE_RESOURCES, FAVORITE_RESOURCES);
        matcher.addURI(authority, ResourcesContract.PATH_FAVORITE_RESOURCES + "/#", FAVORITE_RESOURCES_ID);
        matcher.addURI(authority, ResourcesContract.PATH_OFFLINE_RESOURCES, OFFLINE_RESOURCES);
        matcher.addURI(authority, ResourcesContract.PATH_HISTORY_RESOURCES, HISTORY_RESOURCES);
        matcher.addURI(authority, ResourcesContract.PATH_HISTORY_RESOURCES + "/#", HISTORY_RESOURCES_ID);
        matcher.addURI(authority, ResourcesContract.PATH_SHARE_RESOURCES, SHARE_RESOURCES);
        matcher.addURI(authority, ResourcesContract.PATH_SHARE_RESOURCES + "/" + ResourcesContract.PATH_TASK + "/#",
                SHARE_RESOURCES_TASK);
        matcher.addURI(authority, ResourcesContract.PATH_SHARE_RESOURCES + "/#", SHARE_RESOURCES_ID);
        matcher.addURI(authority, ResourcesContract.PATH_DATABASES, DATABASES);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here: which database to use depends on who is signed in at each call,
        // so getDatabase opens it on first use.
        return true;
    }

    /**
     * @return the database of the signed-in account, opened for its uid; a different account
     *         than last time closes the old database first
     */
    private SQLiteDatabase getDatabase() {
        String uid = AccountUtils.getInstance().getUid();
        // A null uid becomes the empty key, so the equals() below needs no null check.
        String key = TextUtils.isEmpty(uid) ? "" : uid;
        synchronized (helperLock) {
            // Example: the helper was opened for uid "7" and uid "9" is now signed in; the old
            // helper is closed and a new one is created with the prefix "9_".
            if (openHelper != null && !key.equals(openUid)) {
                openHelper.close();
                openHelper = null;
            }
            if (openHelper == null) {
                openHelper = new ResourcesDatabaseHelper(getContext(), key.length() == 0 ? "" : key + "_");
                openUid = key;
            }
            // The database is handed back and used outside the lock.
            return openHelper.getWritableDatabase();
        }
    }

    private void closeDatabase() {
        synchronized (helperLock) {
            if (openHelper != null) {
                openHelper.close();
                openHelper = null;
                // Both are cleared, so the next getDatabase builds a helper for whoever is signed
                // in then.
                openUid = null;
            }
        }
    }

    /**
     * A uri without an account, or with the signed-in account's bduss, uid or user name, belongs to
     * the signed-in account.
     */
    private static boolean isCurrentAccount(Uri uri) {
        // Read from the bduss query parameter; a missing or empty value counts as the signed-in
        // account.
        String account = ResourcesContract.getBduss(uri);
        if (TextUtils.isEmpty(account)) {
            return true;
        }
        AccountUtils accounts = AccountUtils.getInstance();
        return account.equals(accounts.getBduss()) || accounts.isCurrentAccount(account);
    }

    private static boolean shouldNotify(Uri uri) {
        // Only the exact value "false" silences a write; a missing parameter or any other value
        // notifies.
        return !"false".equals(uri.getQueryParameter(ResourcesContract.PARAM_NOTIFY));
    }

    /** @return the table behind a match */
    private static String tableOf(int match) {
        // Returns null for the databases code and for no match; callers throw on null, except
        // update, which handles the databases code before calling this.
        switch (match) {
            case HOT_RESOURCES:
                return ResourcesContract.TABLE_HOT_RESOURCES;
            case CATEGORY_RESOURCES:
            case CATEGORY_RESOURCES_CATEGORY:
            case CATEGORY_RESOURCES_MULTI:
                return ResourcesContract.TABLE_CATEGORY_RESOURCES;
            case FAVORITE_RESOURCES:
            case FAVORITE_RESOURCES_ID:
                return ResourcesContract.TABLE_FAVORITE_RESOURCES;
            case OFFLINE_RESOURCES:
                return ResourcesContract.TABLE_OFFLINE_RESOURCES;
            case HISTORY_RESOURCES:
            case HISTORY_RESOURCES_ID:
                return ResourcesContract.TABLE_HISTORY_RESOURCES;
            case SHARE_RESOURCES:
            case SHARE_RESOURCES_ID:
            case SHARE_RESOURCES_TASK:
                return ResourcesContract.TABLE_SHARE_RESOURCES;
            default:
                return null;
        }
    }

    /** @return the root path whose observers hear of a change to the match's table */
    private static String pathOf(int match) {
        // Id and task uris collapse to their table's root path, so observers registered on the
        // root hear of every change to the table.
        switch (match) {
            case HOT_RESOURCES:
                return ResourcesContract.PATH_HOT_RESOURCES;
            case CATEGORY_RESOURCES:
            case CATEGORY_RESOURCES_CATEGORY:
            case CATEGORY_RESOURCES_MULTI:
                return ResourcesContract.PATH_CATEGORY_RESOURCES;
            case FAVORITE_RESOURCES:
            case FAVORITE_RESOURCES_ID:
                return ResourcesContract.PATH_FAVORITE_RESOURCES;
            case OFFLINE_RESOURCES:
                return ResourcesContract.PATH_OFFLINE_RESOURCES;
            case HISTORY_RESOURCES:
            case HISTORY_RESOURCES_ID:
                return ResourcesContract.PATH_HISTORY_RESOURCES;
            default:
                return ResourcesContract.PATH_SHARE_RESOURCES;
        }
    }

    private void notifyChange(Uri uri, int match) {
        if (!shouldNotify(uri)) {
            return;
        }
        // The notified uri carries no bduss, and the change is not synced to the network.
        getContext().getContentResolver().notifyChange(ResourcesContract.path(pathOf(match)).build(), null, false);
        // The resource list shows whether each resource is a favorite.
        if (match == FAVORITE_RESOURCES || match == FAVORITE_RESOURCES_ID) {
            // The resource list joins the favorites in queryResourceList, so its parent_path
            // column changes with them.
            getContext().getContentResolver().notifyChange(
                    ResourcesContract.path(ResourcesContract.PATH_CATEGORY_RESOURCES).build(), null, false);
        }
    }

    @Override
    public String getType(Uri uri) {
        int match = sUriMatcher.match(uri);
        String table = tableOf(match);
        if (table == null) {
            return null;
        }
        // Only the id uris are single items; a task uri can return several rows, so it keeps the
        // dir type. Example: favorite_resources/5 gives
        // "vnd.android.cursor.item/vnd.netdisk.favorite_resource".
        boolean item = match == FAVORITE_RESOURCES_ID || match == HISTORY_RESOURCES_ID || match == SHARE_RESOURCES_ID;
        return (item ? "vnd.android.cursor.item/vnd.netdisk." : "vnd.android.cursor.dir/vnd.netdisk.") + table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = sUriMatcher.match(uri);
        String table = tableOf(match);
        if (table == null) {
            // An unknown uri, the databases uri included, throws; a uri of another account returns
            // null instead.
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (!isCurrentAccount(uri)) {
            return null;
        }
        SQLiteDatabase db = getDatabase();
        Cursor cursor;
        switch (match) {
            case CATEGORY_RESOURCES:
            case CATEGORY_RESOURCES_CATEGORY:
            case CATEGORY_RESOURCES_MULTI:
                cursor = queryResourceList(db, uri, match, projection, selection, selectionArgs, sortOrder);
                break;
            default: {
                SelectionBuilder where = new SelectionBuilder(selection, selectionArgs);
                // For id and task uris the value from the path is ANDed after the caller's own
                // selection.
                addIdSelection(where, uri, match);
                cursor = db.query(table, projection, where.selection(), where.args(), null, null, sortOrder);
                break;
            }
        }
        if (cursor != null) {
            // Registered on the same root path that notifyChange uses, so the cursor hears of
            // later writes to its table.
            cursor.setNotificationUri(getContext().getContentResolver(),
                    ResourcesContract.path(pathOf(match)).build());
        }
        return cursor;
    }

    /**
     * The resource list joined with the favorites (on title and url), so each row carries the
     * favorite's parent_path, null when the resource is not a favorite. The multi-category uri
     * takes its category set, e.g. "(2, 3, 4)", as the first selection argument.
     */
    private Cursor queryResourceList(SQLiteDatabase db, Uri uri, int match, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Starts empty so the category conditions come first and the caller's selection is
        // appended after them.
        SelectionBuilder where = new SelectionBuilder(null, null);
        if (match == CATEGORY_RESOURCES_CATEGORY) {
            where.add("c.category=?", uri.getLastPathSegment());
        } else if (match == CATEGORY_RESOURCES_MULTI) {
            List<String> categories = new ArrayList<String>();
            if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0] != null) {
                Matcher m = INTEGER.matcher(selectionArgs[0]);
                while (m.find()) {
                    categories.add(m.group());
                }
            }
            // "0" matches no row, so an argument without any integer gives an empty cursor instead
            // of the whole list.
            if (categories.isEmpty()) {
                where.add("0", new String[0]);
            } else {
                StringBuilder in = new StringBuilder("c.category IN (");
                for (int i = 0; i < categories.size(); i++) {
                    // Example: three categories build "c.category IN (?,?,?)" with the arguments
                    // "2", "3" and "4".
                    in.append(i == 0 ? "?" : ",?");
                }
                in.append(')');
                where.add(in.toString(), categories.toArray(new String[categories.size()]));
            }
            // The category set took the place of the caller's selection.
            selection = null;
            // Both are cleared so the raw "(2, 3, 4)" argument is not added again as a where
            // clause below.
            selectionArgs = null;
        }
        if (!TextUtils.isEmpty(selection)) {
            where.add("(" + selection + ")", selectionArgs);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The left outer join keeps resources that are not favorites; their f columns come back
        // null.
        builder.setTables(ResourcesContract.TABLE_CATEGORY_RESOURCES + " c LEFT OUTER JOIN "
                + ResourcesContract.TABLE_FAVORITE_RESOURCES + " f ON c.title = f.title AND c.url = f.url");
        // The multi-category uri always uses the fixed columns; the others take the caller's
        // projection when one is given. The aliases let callers read columns by plain names
        // although both tables have title and url.
        String[] columns = projection != null && match != CATEGORY_RESOURCES_MULTI ? projection : new String[] {
                "c._id AS _id", "c.category AS category", "c.description AS description",
                "c.logo_url AS logo_url", "c.original_url AS original_url", "c.sid AS sid", "c.title AS title",
                "c.url AS url", "f.parent_path AS parent_path"
        };
        // Without a sort order the rows come in the order of the resource list's _id.
        return builder.query(db, columns, where.selection(), where.args(), null, null,
                sortOrder != null ? sortOrder : "c._id ASC");
    }

    /**
     * Only id and task uris add a condition; every other match leaves the caller's selection as it
     * is.
     */
    private static void addIdSelection(SelectionBuilder where, Uri uri, int match) {
        switch (match) {
            case FAVORITE_RESOURCES_ID:
            case HISTORY_RESOURCES_ID:
            case SHARE_RESOURCES_ID:
                where.add("_id=?", uri.getLastPathSegment());
                break;
            case SHARE_RESOURCES_TASK:
                where.add("task_id=?", uri.getLastPathSegment());
                break;
            default:
                break;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        String table = tableOf(match);
        // The category and multi-category uris are filters only; rows are inserted through the
        // plain category uri.
        if (table == null || match == CATEGORY_RESOURCES_CATEGORY || match == CATEGORY_RESOURCES_MULTI) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (!isCurrentAccount(uri)) {
            return null;
        }
        long id = getDatabase().insert(table, null, values);
        // SQLiteDatabase.insert reports a failed insert as -1, so no uri is returned and no
        // observer is told.
        if (id < 0) {
            NetdiskLog.w(TAG, "insert into " + table + " failed");
            return null;
        }
        notifyChange(uri, match);
        // The returned uri is the root path plus the new id, without bduss;
        // ResourcesContract.parseId reads the id back from its last segment.
        return ContentUris.withAppendedId(ResourcesContract.path(pathOf(match)).build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        String table = tableOf(match);
        if (table == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (!isCurrentAccount(uri)) {
            return 0;
        }
        SelectionBuilder where = new SelectionBuilder(selection, selectionArgs);
        addIdSelection(where, uri, match);
        // The column is unqualified here because delete runs on the table alone, without the
        // query's alias "c".
        if (match == CATEGORY_RESOURCES_CATEGORY) {
            where.add("category=?", uri.getLastPathSegment());
        }
        // With no condition at all, "1" is passed so every row is deleted and SQLite still reports
        // how many were removed.
        int count = getDatabase().delete(table, where.selection() == null ? "1" : where.selection(), where.args());
        // Observers hear only of deletes that removed rows, so clearing an empty table stays
        // silent.
        if (count > 0) {
            notifyChange(uri, match);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        // Checked before the table lookup and the account check, so it applies whatever bduss,
        // values or selection the call carries.
        if (match == DATABASES) {
            // Sign-out: the next access opens the database of the next account.
            closeDatabase();
            // Always reports one row, whether or not a database was open.
            return 1;
        }
        String table = tableOf(match);
        if (table == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (!isCurrentAccount(uri)) {
            return 0;
        }
        SelectionBuilder where = new SelectionBuilder(selection, selectionArgs);
        addIdSelection(where, uri, match);
        if (match == CATEGORY_RESOURCES_CATEGORY) {
            where.add("category=?", uri.getLastPathSegment());
        }
        // A null selection updates every row of the table, or only the matched row for an id uri.
        int count = getDatabase().update(table, values, where.selection(), where.args());
        if (count > 0) {
            notifyChange(uri, match);
        }
        return count;
    }

    /**
     * Runs the whole batch in one transaction, so a clear and its refill are seen together. A batch
     * that closes the database (sign-out) runs without one.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // A batch containing any databases operation may close the database partway, so it runs
        // with no transaction around it.
        for (ContentProviderOperation operation : operations) {
            if (sUriMatcher.match(operation.getUri()) == DATABASES) {
                return super.applyBatch(operations);
            }
        }
        SQLiteDatabase db = getDatabase();
        // The batch's operations call getDatabase again and get this same database while the uid
        // stays the same, so their writes join this transaction.
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if no operation threw; otherwise endTransaction rolls back every
            // operation of the batch and the exception reaches the caller.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Joins a caller's selection with the provider's own conditions, keeping every value as a bind
     * argument.
     */
    private static final class SelectionBuilder {

        private final StringBuilder selection = new StringBuilder();
        private final List<String> args = new ArrayList<String>();

        SelectionBuilder(String selection, String[] selectionArgs) {
            if (!TextUtils.isEmpty(selection)) {
                // Parentheses keep a caller's OR from binding with later conditions: "a=1 OR b=2"
                // plus "_id=?" becomes "(a=1 OR b=2) AND _id=?".
                add("(" + selection + ")", selectionArgs);
            }
        }

        /**
         * Values are appended in call order, so the placeholders of all clauses must follow the
         * order of the add calls; a null values array adds no argument.
         */
        void add(String clause, String... values) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(clause);
            if (values != null) {
                for (String value : values) {
                    args.add(value);
                }
            }
        }

        String selection() {
            // Null when nothing was added, so the query reads every row of the table.
            return selection.length() == 0 ? null : selection.toString();
        }

        String[] args() {
            // Null rather than an empty array when no condition carries a value.
            return args.isEmpty() ? null : args.toArray(new String[args.size()]);
        }
    }
}
