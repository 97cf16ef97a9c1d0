package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.ListView;

/**
 * A ListView with helpers for its checked items: check one or all rows and ask whether a row is
 * checked. Positions are list positions, header views included; "all" means every row between the
 * header and footer views. The checked state is the ListView's own (its choice mode must not be
 * CHOICE_MODE_NONE for checks to stick).
 */
public class ListViewEx extends ListView {

    public ListViewEx(Context context) {
        super(context);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Checks or unchecks every row of the adapter, leaving header and footer views alone.
     */
    public void setAllItemChecked(boolean checked) {
        if (getAdapter() == null) {
            return;
        }
        int end = getCount() - getFooterViewsCount();
        for (int i = getHeaderViewsCount(); i < end; i++) {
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
     * @return whether the row at position is checked
     */
    public boolean hasCheckId(int position) {
        SparseBooleanArray checked = getCheckedItemPositions();
        return checked != null && checked.get(position);
    }
}
