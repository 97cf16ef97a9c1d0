/*
 * Click handler for the done button: it leaves the favorites adapter's edit mode if the adapter is
 * in it, then hides the fragment's bottom box in either case.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

class DoneButtonClickListener implements View.OnClickListener {

    final FavoriteResourceFragment fragment;

    DoneButtonClickListener(FavoriteResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mAdapter.getMode() == FavoriteResourceAdapter.MODE_EDIT) {
            fragment.mAdapter.setMode(FavoriteResourceAdapter.MODE_NORMAL);
            NetdiskLog.debug("ResourceFavoritesFragment", "onClick mDoneBtn");
        }
        fragment.hideBottomBox();
    }
}
