/*
 * Shows one row per map in the list, each a single TextView with the map's "label" text and its
 * "icon" drawable on the left. The constructor turns the icon size and padding from dp into pixels
 * once, and getView reuses them. A new row is built only when no recycled view is offered;
 * otherwise the ShareFileViewHolder stored in the view's tag gives back its TextView. The adapter
 * keeps the caller's list itself, not a copy.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The rows of the "share to other app" chooser: one app per row, its icon next to its name. Each
 * entry is a map with the app's "icon" (Drawable), "label" (String), "info" (ActivityInfo) and
 * the "shareContent" (String) to hand it.
 */
public class ShareFileListAdapter extends BaseAdapter {

    private final Context mContext;

    private final List<? extends Map<String, ?>> mApps;

    private final int mIconSize;

    private final int mPadding;

    public ShareFileListAdapter(Context context, List<? extends Map<String, ?>> apps) {
        mContext = context;
        mApps = apps;
        mIconSize = dp(context, 36);
        mPadding = dp(context, 12);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view asks for no position.
        return mApps == null ? 0 : mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareFileViewHolder holder;
        if (convertView == null) {
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setPadding(mPadding, mPadding, mPadding, mPadding);
            textView.setCompoundDrawablePadding(mPadding);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ShareFileViewHolder(this);
            holder.textView = textView;
            // The tag lets a recycled row give back its holder without building the TextView
            // again.
            textView.setTag(holder);
            convertView = textView;
        } else {
            holder = (ShareFileViewHolder) convertView.getTag();
        }
        Map<String, ?> app = mApps.get(position);
        Object label = app.get("label");
        // A missing label shows as empty text rather than the word "null".
        holder.textView.setText(label == null ? "" : label.toString());
        Object icon = app.get("icon");
        if (icon instanceof Drawable) {
            Drawable drawable = (Drawable) icon;
            // setCompoundDrawables draws the drawable at its bounds, so every icon is forced to
            // the same square, e.g. 72 by 72 px at density 2.
            drawable.setBounds(0, 0, mIconSize, mIconSize);
            holder.textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            // A recycled row may still carry the previous app's icon, so it is cleared when the
            // map has none.
            holder.textView.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    private static int dp(Context context, int value) {
        // The float result is cut down to an int, so 12 dp at density 1.5 gives 18 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
