package com.baidu.netdisk.ui;

/**
 * One row of a {@link MyPopupMenu}: a {@link TypeItem} built from its title, its icon and its
 * value (a file filter ordinal or a share choice), which the row view takes as its id.
 */
public class PopupMenuItem extends TypeItem {

    public PopupMenuItem(String name, int iconResId, int value) {
        super(name, value, iconResId);
    }
}
