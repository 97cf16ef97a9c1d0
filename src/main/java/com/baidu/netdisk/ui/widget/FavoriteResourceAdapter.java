/*
 * Cursor adapter for the favorite-sites grid. It draws row 0 as an add button and every other row
 * as a site with logo, title and category badge, plus a delete icon in edit mode. The fragment's
 * listeners change the mode through setMode, and the view type follows the mode. newView builds
 * one FavoriteItemHolder per view, and bindView fills it by type.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.model.resources.CategoryResourceEnum;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class FavoriteResourceAdapter extends CursorAdapter {

    final FavoriteResourceFragment fragment;

    /**
     * Shared by every logo load: images are cached in memory and on disk, and the default icon
     * shows while loading and for an empty url.
     */
    final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory().cacheOnDisc()
            .showStubImage(R.drawable.resource_icon_default)
            .showImageForEmptyUri(R.drawable.resource_icon_default).build();

    private final LayoutInflater inflater;

    public static final int MODE_NORMAL = 1;

    public static final int MODE_EDIT = 2;

    private int mode = MODE_NORMAL;

    private static final int TYPE_ADD_BTN = 0;

    private static final int TYPE_NORMAL = 1;

    private static final int TYPE_EDITABLE = 2;

    FavoriteResourceAdapter(FavoriteResourceFragment fragment, Context context) {
        // Starts with no cursor and without auto-requery, so no rows appear until a cursor is
        // supplied.
        super(context, null, false);
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Notifies the grid so that all visible items rebind and their delete icons appear or vanish
     * at once.
     */
    void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    int getMode() {
        return mode;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the add button in either mode, so the data of cursor row 0 is never shown.
        if (position == 0) {
            return TYPE_ADD_BTN;
        }
        if (mode == MODE_NORMAL) {
            return TYPE_NORMAL;
        } else {
            return TYPE_EDITABLE;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor's current row serves as the position; CursorAdapter moves the cursor there
        // before binding.
        int type = getItemViewType(cursor.getPosition());
        FavoriteItemHolder viewHolder = (FavoriteItemHolder) view.getTag();
        switch (type) {
            case TYPE_ADD_BTN:
                // All types share one layout, so each branch sets visibility and backgrounds
                // itself.
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.categoryIcon.setVisibility(View.GONE);
                viewHolder.iconBox
                        .setBackgroundResource(R.drawable.favorite_add_item_selector);
                // Clears any logo left over from an earlier bind.
                viewHolder.icon.setImageBitmap(null);
                viewHolder.title.setText(R.string.add_resource_site);
                break;
            case TYPE_NORMAL:
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.categoryIcon.setVisibility(View.VISIBLE);
                // getCategoryIcon throws IllegalArgumentException for a category outside its four
                // known values.
                int categoryIcon = getCategoryIcon(cursor.getInt(cursor
                        .getColumnIndex("category")));
                viewHolder.categoryIcon.setBackgroundResource(categoryIcon);
                viewHolder.iconBox
                        .setBackgroundResource(R.drawable.favorite_icon_background);
                String itemTitle = cursor.getString(cursor
                        .getColumnIndex("title"));
                viewHolder.title.setText(itemTitle);
                ImageLoader.getInstance().displayImage(
                        cursor.getString(cursor
                                .getColumnIndex("logo_url")),
                        viewHolder.icon, imageOptions, null);
                break;
            case TYPE_EDITABLE:
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                viewHolder.categoryIcon.setVisibility(View.VISIBLE);
                categoryIcon = getCategoryIcon(cursor.getInt(cursor
                        .getColumnIndex("category")));
                viewHolder.categoryIcon.setBackgroundResource(categoryIcon);
                viewHolder.iconBox
                        .setBackgroundResource(R.drawable.favorite_icon_background);
                String itemTitle2 = cursor.getString(cursor
                        .getColumnIndex("title"));
                viewHolder.title.setText(itemTitle2);
                // Stores the row's _id as an Integer tag, which FavoriteDeleteClickListener casts
                // back to choose the resource to delete.
                viewHolder.deleteIcon.setTag(cursor
                        .getInt(cursor
                                .getColumnIndex("_id")));
                // A fresh listener is set on each bind; it holds only this adapter, so the id
                // travels in the tag.
                viewHolder.deleteIcon
                        .setOnClickListener(new FavoriteDeleteClickListener(this));
                NetdiskLog.debug("ResourceFavoritesFragment",
                        "cursor.getString(cursor.getColumnIndex(FavoriteResource.LOGO_URL)) = "
                        + cursor.getString(cursor
                        .getColumnIndex("logo_url")));
                ImageLoader.getInstance().displayImage(
                        cursor.getString(cursor
                                .getColumnIndex("logo_url")),
                        viewHolder.icon, imageOptions, null);
                break;
            default:
                // Not reached while getItemViewType returns only the three types above.
                throw new IllegalArgumentException("不支持的视图类型");
        }
    }

    /**
     * Maps a category code to its badge drawable by comparing it with the values of four
     * CategoryResourceEnum members; any other code throws.
     */
    private int getCategoryIcon(int category) {
        int categoryIcon;
        if (category == CategoryResourceEnum.VIDEO.getValue()) {
            categoryIcon = R.drawable.favorite_category_video;
        } else if (category == CategoryResourceEnum.IMAGE.getValue()) {
            categoryIcon = R.drawable.favorite_category_image;
        } else if (category == CategoryResourceEnum.BOOK.getValue()) {
            categoryIcon = R.drawable.favorite_category_book;
        } else if (category == CategoryResourceEnum.MUSIC.getValue()) {
            categoryIcon = R.drawable.favorite_category_music;
        } else {
            throw new IllegalArgumentException("不支持的视图类型");
        }
        return categoryIcon;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching; the grid adds the view itself.
        View view = inflater.inflate(R.layout.favorite_item, parent, false);
        FavoriteItemHolder viewHolder = new FavoriteItemHolder(this);
        viewHolder.iconBox = (RelativeLayout) view
                .findViewById(R.id.icon_box);
        viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.title = (TextView) view.findViewById(R.id.text);
        viewHolder.deleteIcon = (ImageView) view.findViewById(R.id.del);
        viewHolder.categoryIcon = (ImageView) view
                .findViewById(R.id.category);
        view.setTag(viewHolder);
        return view;
    }
}
