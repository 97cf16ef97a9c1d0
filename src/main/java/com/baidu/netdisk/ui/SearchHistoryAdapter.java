/*
 * Shows saved search texts in the search history list and filters them as the user types. Each row
 * binds the cursor's SearchedText column to a text view. convertToString returns that same text,
 * so choosing a suggestion fills in the search string. Filtering uses the FilterQueryProvider if
 * one is set. Otherwise it builds a substring LIKE clause and asks
 * SearchActivity.querySearchHistory for a new cursor.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

class SearchHistoryAdapter extends CursorAdapter implements
		Filterable {
    final SearchActivity activity;

	/**
	 * Index of the SearchedText column, looked up once in the constructor; it stays 0 if the
	 * adapter is built with a null cursor.
	 */
	private int searchedTextColumn;

	@Override
    public CharSequence convertToString(final Cursor cursor) {
		return getSearchedText(cursor);
    }

    public SearchHistoryAdapter(SearchActivity activity, Context context, Cursor cursor) {
		super(context, cursor);
        this.activity = activity;
		if (cursor != null) {
			// getColumnIndexOrThrow throws if the cursor has no SearchedText column.
			searchedTextColumn = cursor
					.getColumnIndexOrThrow("SearchedText");
		}
	}

	@Override
	public int getCount() {
		return super.getCount();
    }

	@Override
    public void bindView(View view, Context context, Cursor cursor) {
		final TextView textView = (TextView) view
				.findViewById(R.id.search_history_text);
		textView.setText(cursor.getString(searchedTextColumn));
    }

	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return (LinearLayout) inflater.inflate(R.layout.search_hint_item,
				parent, false);
    }

	/**
	 * Reads the text at the cursor's current row, so the caller must have moved the cursor to the
	 * wanted row first.
	 */
	public String getSearchedText(Cursor cursor) {
		return cursor.getString(searchedTextColumn);
	}

	@Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
			// 转义单引号，避免拼接出的查询语句出错
			final String escaped = String.valueOf(constraint).replace("'", "''");
			// Example: typing it's gives SearchedText Like '%it''s%', matching any history entry
			// containing it's anywhere.
			final String where = "SearchedText Like '%" + escaped + "%'";
			cursor = activity.querySearchHistory(where);
        }
        return cursor;
	}

	/**
	 * Closes the adapter's current cursor but leaves it set on the adapter.
	 */
	public void closeCursor() {
		Cursor cursor = getCursor();
		if (cursor != null) {
			cursor.close();
		}
	}
}
