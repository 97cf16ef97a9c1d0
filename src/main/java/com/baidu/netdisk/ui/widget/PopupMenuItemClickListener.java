/*
 * Click handler for popup menu items. The view tag carries the item's index, which opens that
 * item's submenu when one is found and is then passed to the menu's item listener if one is set.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

class PopupMenuItemClickListener implements View.OnClickListener {

    final PopupMenu menu;

    PopupMenuItemClickListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        int idx = (Integer) v.getTag();
        if (menu.subMenus != null) {
            AnimatedPopupSubMenu subMenu = (AnimatedPopupSubMenu) menu.subMenus.get(idx);
            if (subMenu != null) {
                subMenu.show();
            }
        }

        if (menu.mOnItemClickListener != null) {
            menu.mOnItemClickListener.onItemClick(idx);
        }
    }
}
