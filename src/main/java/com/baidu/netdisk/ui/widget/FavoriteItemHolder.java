/*
 * Caches the views of one favorite item; the adapter's newView fills it and bindView reads it back
 * from the view tag.
 */
package com.baidu.netdisk.ui.widget;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class FavoriteItemHolder {

    ImageView categoryIcon;

    RelativeLayout iconBox;

    ImageView icon;

    TextView title;

    ImageView deleteIcon;

    final FavoriteResourceAdapter adapter;

    FavoriteItemHolder(FavoriteResourceAdapter adapter) {
        this.adapter = adapter;
    }
}
