/*
 * Cursor adapter for apps already installed on the device. newView inflates an
 * item_strengthen_list row once and caches its child views in a LocalAppViewHolder stored as the
 * row's tag. bindView then fills that holder from the current cursor row: title and description
 * come from the cursor, the icon from the installed package via AppLauncher, and the row button
 * asks to uninstall the package.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk_ss.R;

class LocalAppListAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    final StrengthenAppList list;

    public LocalAppListAdapter(StrengthenAppList list, Context context, Cursor cursor) {
        // Passing true makes CursorAdapter requery the cursor itself when its content changes.
        super(context, cursor, true);
        this.list = list;
        inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LocalAppViewHolder viewHolder = (LocalAppViewHolder)view.getTag();
        viewHolder.titleView.setText(cursor.getString(cursor.getColumnIndex("app_title")));
        viewHolder.descView.setText(cursor.getString(cursor.getColumnIndex("app_desc")));
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        // Kept on the holder so LocalAppItemClickListener can read it back when the row is tapped.
        viewHolder.appId = cursor.getInt(cursor.getColumnIndex("app_id"));
        // The shared layout has a recommend badge; installed apps always hide it, and it is set on
        // every bind because row views are reused.
        viewHolder.recommendTag.setVisibility(View.GONE);
        viewHolder.iconView.setImageDrawable(AppLauncher.getAppIcon(packageName));
        // The package name goes on the button's tag so UninstallClickListener can read it from the
        // clicked view.
        viewHolder.actionButton.setTag(packageName);
        viewHolder.actionButton.setOnClickListener(new UninstallClickListener(this));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_strengthen_list, parent, false);
        LocalAppViewHolder viewHolder = new LocalAppViewHolder(this);
        viewHolder.iconView = (ImageView)v.findViewById(R.id.item_strengthen_list_icon);
        viewHolder.recommendTag = (ImageView)v.findViewById(R.id.item_strengthen_list_tag_of_recommend);
        viewHolder.actionButton = (Button)v.findViewById(R.id.item_strengthen_list_op_button);
        viewHolder.titleView = (TextView)v.findViewById(R.id.item_strengthen_list_name);
        viewHolder.descView = (TextView)v.findViewById(R.id.item_strengthen_list_desc);
        v.setTag(viewHolder);
        return v;
    }
}
