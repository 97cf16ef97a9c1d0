/*
 * View contract for a screen that refreshes its list from a given cursor.
 */
package com.baidu.netdisk.ui.view;

import android.database.Cursor;

public interface IFavoriteResourceView extends IView {

    void refreshData(Cursor cursor);
}
