/*
 * Cursor adapter for the image-tools grid. newView inflates an item and tags it with an
 * InstalledToolHolder that holds its icon view, and bindView fills that holder from the current
 * row. A row whose app_id is Integer.MAX_VALUE is the "more" entry added by ImageToolsFragment,
 * and it gets a fixed drawable. Every other row supplies package_name and app_id, and its icon is
 * looked up by package name through AppLauncher.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk_ss.R;

public class InstalledToolssAdapter extends CursorAdapter {

    final ImageToolsFragment fragment;
    private final LayoutInflater mInflater;

    public InstalledToolssAdapter(ImageToolsFragment fragment, Context context) {
        // Starts with no cursor; rows arrive through changeCursor. The true flag asks
        // CursorAdapter to requery when the content changes.
        super(context, null , true);
        this.fragment = fragment;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        InstalledToolHolder holder = (InstalledToolHolder) view
                .getTag();
        // The marker row comes from a MatrixCursor with only an app_id column. This check must
        // therefore run before package_name is read, because getColumnIndex would return -1 for
        // that column on the marker row.
        if (Integer.MAX_VALUE == cursor
                .getInt(cursor
                        .getColumnIndex("app_id"))) {// set
                                                     // "add
                                                     // more"
                                                     // icon
            holder.appId = Integer.MAX_VALUE;
            holder.icon.setImageResource(R.drawable.image_tools_add_more);
        } else {// set installed apps' icons
            holder.packageName = cursor.getString(cursor
                    .getColumnIndex("package_name"));
            holder.appId = cursor.getInt(cursor
                    .getColumnIndex("app_id"));
            holder.icon.setImageDrawable(AppLauncher.getAppIcon(holder.packageName));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_image_tools_list,
                parent, false);
        // Each inflated view gets one holder here. When the view is recycled, bindView only
        // rewrites the holder's fields.
        InstalledToolHolder holder = new InstalledToolHolder(fragment);
        holder.icon = (ImageView) view.findViewById(R.id.image_tools_icon);
        view.setTag(holder);
        return view;
    }
}
