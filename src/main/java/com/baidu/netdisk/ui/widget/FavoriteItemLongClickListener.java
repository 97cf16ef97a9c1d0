package com.baidu.netdisk.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.baidu.netdisk.ui.ResourceLauncherActivity;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

/**
 * Long-press handler for favorite items. It switches the adapter into edit mode and slides in the
 * fragment's bottom box; long presses on the add button at row 0 are not consumed.
 */
class FavoriteItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final FavoriteResourceFragment fragment;

    FavoriteItemLongClickListener(FavoriteResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            return false;//点了+号，返回继续传递事件
        } else {
            // Only a switch from normal mode shows the box; a press while already editing is still
            // consumed but changes nothing.
            if (fragment.mAdapter.getMode() == FavoriteResourceAdapter.MODE_NORMAL) {
                fragment.mAdapter.setMode(FavoriteResourceAdapter.MODE_EDIT);
                NetdiskLog.debug("ResourceFavoritesFragment", "onItemLongClick pos = " + position);
                // The cast below requires the fragment to be hosted by a ResourceLauncherActivity,
                // else it throws ClassCastException.
                if (fragment.mBottonBoxView != null) {
                    ((ResourceLauncherActivity) fragment.getActivity()).hideParentTags();
                    Animation anim = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.bottom_bar_show);
                    fragment.mBottonBoxView.setVisibility(View.VISIBLE);
                    fragment.mBottonBoxView.startAnimation(anim);
                }
            }
            return true;//消费掉事件
        }
    }
}
