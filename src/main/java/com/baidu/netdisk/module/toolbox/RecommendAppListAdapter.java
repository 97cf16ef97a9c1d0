/*
 * Cursor adapter for recommended apps. It uses the same item_strengthen_list row layout as
 * LocalAppListAdapter, but it loads the icon from a URL through the list's displayImage, shows the
 * recommend badge when is_recommend is non-zero, and makes the row button a download button. The
 * download URL goes on the button's tag, while the package name is handed to a ShareClickListener.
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

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class RecommendAppListAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    final StrengthenAppList list;

    public RecommendAppListAdapter(StrengthenAppList list, Context context, Cursor cursor) {
        super(context, cursor, true);
        this.list = list;
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        viewHolder.nameView.setText(cursor.getString(cursor.getColumnIndex("app_title")));
        viewHolder.sizeView.setText(cursor.getString(cursor.getColumnIndex("app_desc")));
        final int isRecommend = cursor.getInt(cursor.getColumnIndex("is_recommend"));
        final String downLoadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
        final String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        // Stored in the field named position, but the value is app_id;
        // RecommendAppItemClickListener passes it on as the app id.
        viewHolder.position = cursor.getInt(cursor.getColumnIndex("app_id"));
        final String packageName = cursor.getString(cursor.getColumnIndex("package_name"));

        // Both branches set visibility because CursorAdapter reuses row views, so without the GONE
        // branch a badge from a recommended row would stay on the next row bound into that view.
        if (isRecommend == 0) {
            viewHolder.badgeView.setVisibility(View.GONE);
        } else {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
        }

        NetdiskLog.debug("StrengthenAppList", "iconurl :" + iconUrl);
        list.displayImage(viewHolder.iconView, iconUrl);
        // The URL travels on the button's tag, while the package name goes straight into the
        // listener.
        viewHolder.actionButton.setTag(downLoadUrl);
        // The label is set on every bind because the row layout is shared with the local list,
        // whose button uninstalls.
        viewHolder.actionButton.setText(R.string.imagepager_bt_download);
        viewHolder.actionButton.setOnClickListener(new ShareClickListener(this, packageName));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent ) {
        View v = inflater.inflate(R.layout.item_strengthen_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(this);
        viewHolder.iconView = (ImageView)v.findViewById(R.id.item_strengthen_list_icon);
        viewHolder.badgeView = (ImageView)v.findViewById(R.id.item_strengthen_list_tag_of_recommend);
        viewHolder.actionButton = (Button)v.findViewById(R.id.item_strengthen_list_op_button);
        viewHolder.nameView = (TextView)v.findViewById(R.id.item_strengthen_list_name);
        viewHolder.sizeView = (TextView)v.findViewById(R.id.item_strengthen_list_desc);
        v.setTag(viewHolder);
        return v;
    }
}
