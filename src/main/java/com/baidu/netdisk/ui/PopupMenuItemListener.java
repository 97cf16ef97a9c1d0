/*
 * Handles a tap on a popup menu item: the menu closes, the outer listener gets the view, the row
 * id and the view id, and the row id becomes the selected index.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.AdapterView;

class PopupMenuItemListener implements AdapterView.OnItemClickListener{

    final MyPopupMenu menu;

    PopupMenuItemListener(MyPopupMenu menu){
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
                                int paramInt, long paramLong) {
        /*
         *  通知外部关闭
         */
        menu.dismiss();
        // 回调点击的视图及其 id
        menu.itemClickListener.onPopupwindowItemClicked(paramView, paramLong,
                paramView.getId());
        menu.adapter.setSelected((int)paramLong);
    }
}
