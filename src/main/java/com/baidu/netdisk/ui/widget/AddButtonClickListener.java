package com.baidu.netdisk.ui.widget;

import android.view.View;

import com.baidu.netdisk.ui.ResourceListActivity;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

/**
 * The add button of the empty favorites view: opens the resource list to pick sites from, as the
 * grid's own "+" item does.
 */
class AddButtonClickListener implements View.OnClickListener {

    final FavoriteResourceFragment fragment;

    AddButtonClickListener(FavoriteResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NetdiskStatisticsLog.addCount("UserDefine_Button_Click");
        fragment.navigate(ResourceListActivity.class);
    }
}
