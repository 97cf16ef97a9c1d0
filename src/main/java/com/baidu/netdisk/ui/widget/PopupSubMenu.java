package com.baidu.netdisk.ui.widget;

/**
 * A menu that opens from an item of a {@link PopupMenu}.
 */
interface PopupSubMenu {

    void show();

    void dismiss();

    boolean isShowing();
}
