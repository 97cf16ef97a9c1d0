/*
 * Opens the resource whose history row was tapped. The row's title and url columns are read from
 * the adapter's cursor item and passed to WapResourceAcitivty in a bundle built by its
 * createBundle.
 */
package com.baidu.netdisk.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.ui.view.WapResourceAcitivty;

/**
 * 跳转item事件
 * 
 * 
 */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	final HistoryResourceActivity activity;

	HistoryItemClickListener(HistoryResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter item at the tapped position is cast to a Cursor, so the list must be backed
		// by a cursor adapter.
		Cursor cursor = (Cursor) (parent.getAdapter()).getItem(position);
		Bundle bundle = WapResourceAcitivty.createBundle(
				cursor.getString(cursor
						.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("url")));
		activity.navigate(WapResourceAcitivty.class, bundle);
	}
}
