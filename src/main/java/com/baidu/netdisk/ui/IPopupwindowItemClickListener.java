package com.baidu.netdisk.ui;

import android.view.View;

/**
 * Receives the clicks on the items of a {@link MyPopupMenu}: the clicked row view, the row id
 * and the id the row view carries (the item's value).
 */
public interface IPopupwindowItemClickListener {

    void onPopupwindowItemClicked(View anchor, long id, int position);
}
