package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with helpers for its checked items: check one or all positions and ask whether a
 * position is checked. The checked state is the GridView's own (its choice mode must not be
 * CHOICE_MODE_NONE for checks to stick).
 */
public class GridViewEx extends GridView {

    public GridViewEx(Context context) {
        super(context);
    }

    public GridViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Checks or unchecks every position of the adapter.
     */
    public void setAllItemChecked(boolean checked) {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            setItemChecked(i, checked);
        }
    }

    public void setCurrentItemChecked(int position) {
        setItemChecked(position, true);
    }

    public void clearCurrentItemChecked(int position) {
        setItemChecked(position, false);
    }

    /**
     * @return whether the position is checked
     */
    public boolean hasCheckId(int position) {
        SparseBooleanArray checked = getCheckedItemPositions();
        return checked != null && checked.get(position);
    }
}
