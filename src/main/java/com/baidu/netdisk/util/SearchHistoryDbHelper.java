/*
 * Stores search history in a SearchHistory table of the netdisk.db SQLite database, with one
 * process-wide instance from getInstance. Each public method takes a fair ReentrantLock around its
 * work and goes through private wrappers that hand the shared database field to SearchHistoryDao.
 * The wrappers log any exception and fall back to -1 or null. insertSearchHistory always adds a
 * row, a text already present is counted through updateSearchHistory, and querySearchHistory lists
 * rows newest first.
 */
package com.baidu.netdisk.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantLock;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {

	/**
	 * Stays null when the constructor could not open a writable database; the wrappers then pass
	 * null to SearchHistoryDao.
	 */
	public SQLiteDatabase database;
	private static SearchHistoryDbHelper instance;
	private Context context;

	/**
	 * 锁,用于限制一个线程
	 */
	private final ReentrantLock lock = new ReentrantLock(true);

	/**
	 * Version 2: getWritableDatabase runs onCreate for a new file, or onUpgrade from an older
	 * version, before returning; opening failures are logged and not rethrown.
	 */
	private SearchHistoryDbHelper(Context context) {
		super(context, "netdisk.db", null, 2);
		NetdiskLog.debug("DBHelper", "AppstoreDatabaseHelper constructor!!");

		this.context = context;
		try {
			database = this.getWritableDatabase();
		} catch (IllegalStateException e) {
			NetdiskLog.error("DBHelper", "can't getWritableDatabase");
			database = null;
		} catch (SQLiteException e) {
			NetdiskLog.error("DBHelper", "can't getWritableDatabase");
			database = null;
		}
	}

	/**
	 * Synchronized so concurrent first calls build one instance; the Context passed on the first
	 * call is used for good, and later ones are ignored.
	 */
	public synchronized static SearchHistoryDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryDbHelper(context);
		}
		return instance;
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
        NetdiskLog.debug("DBHelper", "SQLiteOpenHelper create tables!!");
        try {
        // Schema: auto-increment _id, SearchedText, SearchedCount and SearchedTime in
        // milliseconds; errors here are only logged.
        db.execSQL("CREATE TABLE "
                + "SearchHistory"
                + " (" + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SearchedText" + " TEXT,"
                + "SearchedCount" + " INTEGER,"
                + "SearchedTime" + " INTEGER"
                + ");");
        } catch (Exception e) {
            NetdiskLog.debug("DBHelper", e.getMessage());
        }
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		NetdiskLog.warn("DBHelper", "Upgrading database from version "
				+ oldVersion + " to " + newVersion + ", which will destroy all old data");

		// Any upward version change drops every stored search before the empty table is recreated.
		db.execSQL("DROP TABLE IF EXISTS "
				+ "SearchHistory" + ";");
		onCreate(db);
	}

	/**
	 * Empty override replaces SQLiteOpenHelper's default, which throws on downgrade, so opening
	 * with a lower version keeps the existing table as is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

    /**
     * Returns the new row id, or -1 for null, empty or failed input; besides the lock, the method
     * is also synchronized on the instance. It always adds a new row with count 1 and the current
     * time, and does not look for an existing row with the same text.
     */
    public synchronized long insertSearchHistory(String searchText) {
        long result = -1;
        if (searchText == null || NetDiskUtils.isNullOrEmpty(searchText)) {
           return result;
        }
    	try {
            lock.lock();
            ContentValues values = new ContentValues();
            values.put("SearchedText", searchText);
            values.put("SearchedCount", 1);
            values.put("SearchedTime",
                            System.currentTimeMillis());
            result = insertValues(values);
            NetdiskLog.debug("DBHelper", "notifyChange uri: "
                                + ContentUris.withAppendedId(
                                        SearchHistoryColumns.searchHistoryUri,
                                        result));
        } catch (Exception e) {
            NetdiskLog.warn("DBHelper", e.getMessage(), e);
            result = -1;
        } finally {
            lock.unlock();
        }

    	return result;
    }

	/**
	 * The selection is used as raw SQL text, so callers must escape any values in it; rows come
	 * newest first. The caller owns the returned cursor and must close it; null comes back when
	 * the query threw.
	 */
	public Cursor querySearchHistory(String selection) {
		Cursor cursor = null;
		try {
			lock.lock();
			cursor = query(null, selection, null, "SearchedTime" + "  desc");
		} catch (Exception e) {
			NetdiskLog.warn("DBHelper", e.getMessage(), e);
		} finally {
			lock.unlock();
		}
		return cursor;
	}

    /**
     * Takes the newest row for the text, adds one to its count and stamps the current time; for
     * example a count of 3 becomes 4. sqlEscapeString quotes the text so an apostrophe in it
     * cannot break the selection.
     */
    public long updateSearchHistory(String searchText) {
        long result = -1;

        if (searchText == null || NetDiskUtils.isNullOrEmpty(searchText)) {
           return result;
        }

        try {
            lock.lock();
        	Cursor cursor = query(
                    null,
                    "SearchedText" + " ="
                            + DatabaseUtils.sqlEscapeString(searchText),
                    null,
                    "SearchedTime" + "  desc");

            if (cursor != null){
                long searchHistoryId = -1;
                long searchedCount = 0;
                if (cursor.moveToNext()) {
                    searchHistoryId = cursor.getLong(cursor
                            .getColumnIndex("_id"));
                    searchedCount = cursor.getLong(cursor
                            .getColumnIndex("SearchedCount")) + 1;
                }
                cursor.close();

                ContentValues values = new ContentValues();
                values.put("SearchedTime",
                        System.currentTimeMillis());
                values.put("SearchedCount", searchedCount);
                NetdiskLog.debug("DBHelper", "Update history of search History!");
                result = updateValues(searchHistoryId + "", values);

                NetdiskLog.debug("DBHelper", "notifyChange uri: "
                                    + ContentUris.withAppendedId(
                                            SearchHistoryColumns.searchHistoryUri,
                                            searchHistoryId));
            }
        } catch (Exception e) {
            NetdiskLog.warn("DBHelper", e.getMessage(), e);
            result = -1;
        } finally {
            lock.unlock();
        }
    	return result;
    }

    /**
     * True when at least one row has exactly this text; an exception also yields true.
     */
    public boolean hasSearchHistory(String searchText) {
        boolean result = false;
        if (searchText == null || NetDiskUtils.isNullOrEmpty(searchText)) {
            return result;
        }
        try {
            lock.lock();
            Cursor cursor = query(
                    null,
                    "SearchedText" + " ="
                            + DatabaseUtils.sqlEscapeString(searchText),
                    null,
                    "SearchedTime" + "  desc");

            if (cursor != null){
                if (cursor.moveToFirst()) {
                    result = true;
                } else {
                    result = false;
                }
                cursor.close();
            } else {
                result = false;
            }
        } catch (Exception e) {
            NetdiskLog.warn("DBHelper", e.getMessage(), e);
            result = true;
        } finally {
            lock.unlock();
        }
        return result;
    }

	/**
	 * Passes a null where clause and null arguments to deleteRows; the returned count is dropped
	 * and failures are only logged.
	 */
	public void clearSearchHistory() {
		try {
			lock.lock();
			deleteRows((String) null, null);
			NetdiskLog.debug("DBHelper", "Detele all search history!");
			NetdiskLog.debug("DBHelper", "notifyChange uri: "
                    + SearchHistoryColumns.searchHistoryUri);
		} catch (Exception e) {
			NetdiskLog.warn("DBHelper", e.getMessage(), e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The private wrappers below share one shape: call SearchHistoryDao with the shared database,
	 * log any exception and return -1 (or null for cursors) in its place.
	 */
	private long insertValues(ContentValues values) {
		try {
			long id = -1;
			try {
				id = SearchHistoryDao.insertRecord(database, values);
			} catch (Exception e) {
				NetdiskLog.warn("DBHelper", e.getMessage(), e);
			}
			return id;
		} finally {

		}
	}

	private long updateValues(String select, ContentValues values) {
		try {
			long success = -1;
			try {
				success = SearchHistoryDao.updateById(database, values, select);
			} catch (Exception e) {
				NetdiskLog.warn("DBHelper", e.getMessage(), e);
			}
			return success;
		} finally {

		}
	}

	private Cursor queryPage(String[] projection, String selection,
			String[] selectionArgs, String orderby, int pageneo, int rows) {
		try {
			Cursor cursor = null;
			try {
				cursor = SearchHistoryDao.queryRecords(database, projection, selection,
						selectionArgs, orderby, pageneo, rows);

			} catch (Exception e) {
				NetdiskLog.warn("DBHelper", e.getMessage(), e);
			}
			return cursor;
		} finally {

		}
	}

	/**
	 * Fixes page 0 and a row count of 5 for every query in this class, including the lookups in
	 * updateSearchHistory and hasSearchHistory.
	 */
	private Cursor query(String[] projection, String selection,
			String[] selectionArgs, String orderby) {
		return queryPage(projection, selection, selectionArgs, orderby, 0, 5);
	}

	private long deleteRows(String where, String[] whereArgs) {

		try {
			long success = -1;
			try {
				success = SearchHistoryDao.deleteRecords(database, where,
						whereArgs);
			} catch (Exception e) {
				NetdiskLog.warn("DBHelper", e.getMessage(), e);
			}
			return success;
		} finally {

		}
	}

}
