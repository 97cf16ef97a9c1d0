/*
 * Opens a clicked search result by taking the row's cursor from the adapter and passing it, with
 * the position and view, to SearchActivity.openFileWithCursor.
 */
package com.baidu.netdisk.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener2 implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SearchItemClickListener2(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A CursorAdapter's getItem returns its cursor moved to that position, so value points at
        // the clicked row.
        Cursor value = (Cursor) parent.getAdapter().getItem(position);
        activity.openFileWithCursor(position,value, view);
    }
}
