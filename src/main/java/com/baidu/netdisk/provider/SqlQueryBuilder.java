package com.baidu.netdisk.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the table and WHERE clause of one provider operation step by step and runs it as a query,
 * update or delete. Every {@link #where(String, String...)} call is ANDed with the earlier ones;
 * its values stay bind arguments and are never pasted into the SQL.
 */
public class SqlQueryBuilder {

    private String mTable;

    private final StringBuilder mSelection = new StringBuilder();

    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

    /**
     * Sets the table the operation works on.
     */
    public SqlQueryBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Adds a condition. An empty selection adds nothing, and then it must come without arguments.
     *
     * @param selection SQL condition with ? placeholders
     * @param selectionArgs one value per placeholder; null means none
     */
    public SqlQueryBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * @return the combined WHERE clause, empty when there is no condition
     */
    public String getSelection() {
        return mSelection.toString();
    }

    /**
     * @return the bind arguments in placeholder order
     */
    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, null, null, orderBy, null);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having, String orderBy,
            String limit) {
        checkTable();
        return db.query(mTable, columns, selectionOrNull(), getSelectionArgs(), groupBy, having, orderBy, limit);
    }

    /**
     * @return the number of rows changed
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        checkTable();
        return db.update(mTable, values, selectionOrNull(), getSelectionArgs());
    }

    /**
     * @return the number of rows deleted
     */
    public int delete(SQLiteDatabase db) {
        checkTable();
        return db.delete(mTable, selectionOrNull(), getSelectionArgs());
    }

    private String selectionOrNull() {
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    private void checkTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    @Override
    public String toString() {
        return "SqlQueryBuilder[table=" + mTable + ", selection=" + getSelection() + ", selectionArgs="
                + mSelectionArgs + "]";
    }
}
