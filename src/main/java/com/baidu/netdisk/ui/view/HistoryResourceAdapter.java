/*
 * Binds history rows from a database cursor into list items that show a file icon, a title, a
 * status label and a URL. The adapter starts with no cursor. newView inflates each row once and
 * stores a view holder in its tag, and bindView reuses that holder each time the row is filled
 * again.
 */
package com.baidu.netdisk.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk_ss.R;

public class HistoryResourceAdapter extends CursorAdapter {

    private static final String TAG = "HistoryResourceAdapter";

    private final LayoutInflater mInflater;

    public HistoryResourceAdapter(Context context) {
        // Starts without a cursor and with auto-requery turned off.
        super(context, null, false);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final HistoryResourceViewHolder viewHolder = (HistoryResourceViewHolder) view.getTag();
        // The cursor must contain title, status and url columns. getColumnIndex returns -1 for a
        // missing column, and the get call then fails.
        final String resourceName = cursor.getString(
            cursor.getColumnIndex("title"));
        viewHolder.nameView.setText(resourceName);
        int resId = PathUtils.getFileIconResId(resourceName, false, null, 0);
        // Image files always get the generic image icon, which replaces whatever PathUtils chose
        // from the name.
        if (NetDiskUtils.isImageFile(resourceName)) {
            resId = R.drawable.icon_list_imagefile;
        }
        viewHolder.iconView.setBackgroundResource(resId);
        final int status = cursor.getInt(cursor.getColumnIndex("status"));
        // Only status 0 and 1 set a label. Any other value leaves the recycled row's previous
        // label text in place.
        if (0 == status) {
            viewHolder.timeView.setText(R.string.download_2_local);
        } else if (1 == status) {
            viewHolder.timeView.setText(R.string.save_to_netdisk);
        }
        final String url = cursor.getString(
            cursor.getColumnIndex("url"));
        viewHolder.descView.setText(url);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.item_history_resource, parent, false);
        HistoryResourceViewHolder viewHolder = new HistoryResourceViewHolder(this);
        viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
        viewHolder.nameView = (TextView) view.findViewById(R.id.title);
        viewHolder.descView = (TextView) view.findViewById(R.id.desc);
        viewHolder.timeView = (TextView) view.findViewById(R.id.status);
        view.setTag(viewHolder);
        return view;
    }
}
