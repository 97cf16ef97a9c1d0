/*
 * Turns list rows of map data into views inflated from a layout chosen by the caller. The first
 * time a row is inflated, RowViews locates its icon, text and count views and is stored as the
 * row's tag, so reused rows skip the search. getView ties both the row's selected state and the
 * icon's visibility to mSelectedPosition. setSelectedPosition only stores the index, so the list
 * shows a new choice once it asks for its views again.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the single-choice lists in dialogs (sort rule, restore device). Each row is a map
 * with "icon" (a drawable resource id or a Drawable), "text" and, for three-field rows, "count".
 * The icon shows only on the selected row, as the mark of the choice.
 * <p>
 * Views of the row layout are found by the ids android.R.id.icon, android.R.id.text1 and
 * android.R.id.text2, else by order: the first ImageView, the first and the second TextView.
 */
public class CustomListAdapter extends BaseAdapter {

    private final Context mContext;

    private final int mLayoutId;

    private final List<? extends Map<String, ?>> mData;

    /** 2: icon and text; 3: icon, text and count. */
    private final int mFieldCount;

    /**
     * -1 means no row is selected, so every row's icon is invisible.
     */
    private int mSelectedPosition = -1;

    public CustomListAdapter(Context context, int layoutId, List<? extends Map<String, ?>> data, int fieldCount) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
        mFieldCount = fieldCount;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public int getCount() {
        // A null data list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowViews views;
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            views = RowViews.find(row);
            row.setTag(views);
        } else {
            // A reused row carries the RowViews tag set when it was inflated.
            views = (RowViews) row.getTag();
        }
        Map<String, ?> item = mData.get(position);
        boolean selected = position == mSelectedPosition;
        row.setSelected(selected);

        if (views.icon != null) {
            Object icon = item.get("icon");
            // Values of any other type leave whatever image a reused view already had.
            if (icon instanceof Integer) {
                views.icon.setImageResource(((Integer) icon).intValue());
            } else if (icon instanceof Drawable) {
                views.icon.setImageDrawable((Drawable) icon);
            }
            // INVISIBLE rather than GONE keeps the icon's space, so text lines up on selected and
            // unselected rows.
            views.icon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        if (views.text != null) {
            Object text = item.get("text");
            views.text.setText(text == null ? "" : String.valueOf(text));
        }
        if (views.count != null) {
            // With fewer than three fields, a count view in the layout is hidden rather than left
            // showing stale text.
            if (mFieldCount >= 3) {
                Object count = item.get("count");
                views.count.setText(count == null ? "" : String.valueOf(count));
                views.count.setVisibility(View.VISIBLE);
            } else {
                views.count.setVisibility(View.GONE);
            }
        }
        return row;
    }

    /** The views of one row. */
    static final class RowViews {
        ImageView icon;
        TextView text;
        TextView count;

        static RowViews find(View row) {
            RowViews views = new RowViews();
            View icon = row.findViewById(android.R.id.icon);
            View text = row.findViewById(android.R.id.text1);
            View count = row.findViewById(android.R.id.text2);
            List<ImageView> images = new ArrayList<ImageView>();
            List<TextView> texts = new ArrayList<TextView>();
            collect(row, images, texts);
            // The id android.R.id.icon wins; otherwise the first ImageView found depth-first is
            // used, or null if there is none.
            views.icon = icon instanceof ImageView ? (ImageView) icon : (images.isEmpty() ? null : images.get(0));
            if (text instanceof TextView) {
                views.text = (TextView) text;
                // Removing the chosen text view keeps it from also being taken as the count below.
                texts.remove(text);
            } else if (!texts.isEmpty()) {
                views.text = texts.remove(0);
            }
            if (count instanceof TextView) {
                views.count = (TextView) count;
            } else {
                texts.remove(views.text);
                // The count falls back to the next TextView in traversal order. For example, in a
                // row with two TextViews without ids, the first shows "text" and the second shows
                // "count".
                views.count = texts.isEmpty() ? null : texts.get(0);
            }
            return views;
        }

        private static void collect(View view, List<ImageView> images, List<TextView> texts) {
            if (view instanceof ImageView) {
                images.add((ImageView) view);
            } else if (view instanceof TextView && !(view instanceof android.widget.Button)) {
                texts.add((TextView) view);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Children are visited in order, depth-first, which fixes which views count as
                // "first" and "second" above.
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), images, texts);
                }
            }
        }
    }
}
