/*
 * Static insert, update, query and delete helpers for the SearchHistory table, working on a
 * SQLiteDatabase the caller supplies. Each helper catches the database exception, logs it under
 * "SearchHistoryDAL" and returns a marker value, -1 or a null cursor, instead of throwing.
 */
package com.baidu.netdisk.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 此类提供对搜索历史记录的相关操作方法
 */
public class SearchHistoryDao {
    private static String getTableName() {
        return "SearchHistory";
    }

    private static String getIdColumn() {
        return "_id";
    }


    /**
     * 插入一条搜索历史记录
     *
     * @param db
     * @param values
     * @return
     */
    public static long insertRecord(SQLiteDatabase db, ContentValues values) {
        // Returns the new row id. It returns -1 when the insert fails or throws, and 0 when values
        // is null or empty, without touching the database.
        long id = -1;
        if (values != null && values.size() > 0) {
            try {
                id = db.insert(getTableName(), null, values);
            } catch (Exception e) {
                NetdiskLog.error("SearchHistoryDAL", e.getMessage());
            }
        } else {
            id = 0;
        }
        return id;
    }

    /**
     * 根据id，更新记录
     *
     * @param db
     * @param value
     * @param id
     * @return
     */
    public static int updateById(SQLiteDatabase db, ContentValues value, String id) {
        // The id is bound as a string parameter against the _id column.
        String whereClause = getIdColumn() + "=?";
        return updateRecords(db, whereClause, new String[] { id }, value);
    }

    /**
     * 更新记录数
     *
     * @param db
     * @param whereClause
     * @param whereArgs
     * @param values
     * @return
     */
    public static int updateRecords(SQLiteDatabase db, String whereClause, String[] whereArgs, ContentValues values) {
        // Returns the number of rows changed, or -1 when an SQLException is caught.
        int ret = -1;
        try {
            ret = db.update(getTableName(), values, whereClause, whereArgs);
        } catch (SQLException ex) {
            NetdiskLog.error("SearchHistoryDAL", ex.getMessage());
        }
        return ret;
    }

    /**
     * 查询操作
     *
     * @param db
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @param limit
     * @param offset
     * @return
     */
    public static Cursor queryRecords(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String sortOrder, int limit, int offset) {
        // Builds a raw SELECT statement. Columns are joined with commas, or * is used when none
        // are given. The order defaults to _id DESC. When limit is above -1, a "limit ?,?" clause
        // is added, with limit and offset bound as the last two arguments.
        Cursor cursor = null;
        try {
            int i = 0;

            StringBuilder sbColumns = new StringBuilder();
            if (columns != null && columns.length != 0) {
                for (int j = 0; j < columns.length; j++) {
                    sbColumns.append(columns[j] + ",");
                }
                if (sbColumns.length() > 0) {
                    // Drops the trailing comma, so columns {"a","b"} give "a,b".
                    sbColumns.delete(sbColumns.length() - 1, sbColumns.length());
                } else {
                    sbColumns.append("*");
                }
            } else {
                sbColumns.append("*");
            }
            if (sortOrder == null || NetDiskUtils.isNullOrEmpty(sortOrder)) {
                sortOrder = getIdColumn() + " DESC";
            }
            String limitSql = "";
            if (limit > -1) {
                limitSql = "limit ?,?";
                String[] temp = selectionArgs;
                if (selectionArgs != null) {
                    selectionArgs = new String[2 + temp.length];
                    for (i = 0; i < temp.length; i++) {
                        selectionArgs[i] = temp[i];
                    }
                } else {
                    selectionArgs = new String[2];
                }
                // After the copy loop, i equals the old argument count, or 0 when there were none.
                // For selectionArgs {"abc"}, limit 10 and offset 5, the result is
                // {"abc","10","5"}.
                selectionArgs[i++] = String.valueOf(limit);
                selectionArgs[i++] = String.valueOf(offset);
            }

            String w = "";
            if (selection == null || NetDiskUtils.isNullOrEmpty(selection)) {
                // The tautology keeps the WHERE clause valid when no selection is given.
                w = " 1=1 ";
            } else {
                w = selection;
            }

            String sql = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s %s",
                    sbColumns.toString(), getTableName(), w, sortOrder, limitSql);

            // The caller owns the returned cursor and must close it. It is null when an
            // SQLException was caught.
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (SQLException ex) {
            NetdiskLog.error("SearchHistoryDAL", ex.getMessage());

        }
        return cursor;
    }


    /**
     * 删除记录
     *
     * @param db
     * @param selection
     * @param selectionArgs
     * @return
     */
    public static int deleteRecords(SQLiteDatabase db, String selection, String[] selectionArgs) {
        int ret = -1;
        try {
            // A null selection deletes every row. Returns the number of rows deleted, or -1 when
            // an SQLException is caught.
            ret = db.delete(getTableName(), selection, selectionArgs);
        } catch (SQLException ex) {
            NetdiskLog.error("SearchHistoryDAL", ex.getMessage());
        }
        return ret;
    }

}
