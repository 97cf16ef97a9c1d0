package com.baidu.netdisk.ui;

/**
 * One entry of a {@link TypeAdapter} list (a popup menu or the upload type grid): its title, the
 * id the row view takes, and its icon.
 */
public class TypeItem {

    public String name;

    public int id;

    public int iconResId;

    public TypeItem() {
    }

    public TypeItem(String name, int id, int iconResId) {
        this.name = name;
        this.id = id;
        this.iconResId = iconResId;
    }
}
