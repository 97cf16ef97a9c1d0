/*
 * Opens a tapped resource in WapResourceAcitivty, reading the title and url from the adapter's
 * cursor row at the tapped position.
 */
package com.baidu.netdisk.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.ui.view.WapResourceAcitivty;

class ResourceListItemClickListener implements AdapterView.OnItemClickListener{
    final ResourceListActivity activity;
    ResourceListItemClickListener(ResourceListActivity activity) {
        this.activity = activity;
    }
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        Cursor cursor = (Cursor)arg0.getAdapter().getItem(arg2);
        // The adapter's cursor must include columns named title and url, because they are looked
        // up by name.
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        activity.navigate(WapResourceAcitivty.class, WapResourceAcitivty.createBundle(title, url));
        
    }
}
