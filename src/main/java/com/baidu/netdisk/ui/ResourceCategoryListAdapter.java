/*
 * Supplies a fixed two-row list of resource categories, video then other, to an Android list view,
 * showing each as a text label with an icon above it. setSelection stores one highlighted position
 * and refreshes the list. getView and getIcon both compare each row's position against it to
 * choose the background, text colour and icon.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.netdisk.model.resources.ResourceCategory;
import com.baidu.netdisk.model.resources.ResourceCategoryEnum;
import com.baidu.netdisk_ss.R;

/**
 * 资源类别列表适配器
 */
public class ResourceCategoryListAdapter extends BaseAdapter {

    private static final String TAG = "ResourceCategoryListAdapter";

    private Context mContext;

    /**
     * -1 means no row is highlighted, because no row position equals it.
     */
    private int mSelectedItemPosition = -1;

    /** 影音 */
    private static final int CATEGORY_POSITION_VIDEO = 0;

    /** 其他 */
    private static final int CATEGORY_POSITION_OTHER = 1;

    /**
     * Built once in the constructor and indexed by list position. The id given to each
     * ResourceCategory can differ from its index, and getItemId returns that id.
     */
    private ResourceCategory[] categories;

    public ResourceCategoryListAdapter(Context context) {
        this.mContext = context;
        initData();
    }

    private void initData() {
        categories = new ResourceCategory[2];
        categories[CATEGORY_POSITION_VIDEO] = new ResourceCategory(
                CATEGORY_POSITION_VIDEO, ResourceCategoryEnum.VIDEO,
                mContext.getString(R.string.resource_category_video));
        // This row sits at position 1 but carries id 3, so getItemId(1) returns 3.
        categories[CATEGORY_POSITION_OTHER] = new ResourceCategory(3,
                ResourceCategoryEnum.OTHER,
                mContext.getString(R.string.resource_category_other));
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public ResourceCategory getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        return categories[position].id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflat = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView is reused, so its text, colours, background and icon are all
        // reset below; a recycled row may still carry another row's selected look.
        if (convertView == null) {
            convertView = inflat.inflate(R.layout.item_resource_category,
                    parent, false);
        }

        TextView nameTextView = (TextView) convertView
                .findViewById(R.id.resource_category_name);

        nameTextView.setText(categories[position].name);
        if (position == mSelectedItemPosition) {
            // 当前选中状态
            convertView
                    .setBackgroundResource(R.drawable.resource_category_item_background_selected);
            nameTextView.setTextColor(mContext.getResources().getColor(
                    R.color.text_default));
        } else {
            // 当前未选中状态
            convertView
                    .setBackgroundResource(R.drawable.resource_category_item_background_normal);
            nameTextView.setTextColor(mContext.getResources().getColor(
                    R.color.text_resource_category));
        }
        Drawable drawable = getIcon(position);
        nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
                null, null);
        return convertView;
    }

    /**
     * 获取图标
     */
    public Drawable getIcon(int position) {
        // Chooses the selected or normal drawable for the video and other rows by comparing the
        // position with mSelectedItemPosition.
        int id = -1;
        switch (position) {
            case CATEGORY_POSITION_VIDEO:
                if (position == mSelectedItemPosition) {
                    id = R.drawable.icon_resource_category_video_selected;
                } else {
                    id = R.drawable.icon_resource_category_video_normal;
                }
                break;
            case CATEGORY_POSITION_OTHER:
                if (position == mSelectedItemPosition) {
                    id = R.drawable.icon_resource_category_other_selected;
                } else {
                    id = R.drawable.icon_resource_category_other_normal;
                }
                break;
            default:
                break;
        }
        return mContext.getResources().getDrawable(id);
    }

    public void setSelection(int position) {
        // A position outside 0..1, such as -1, clears the highlight; notifyDataSetChanged makes
        // the list call getView again.
        mSelectedItemPosition = position;
        notifyDataSetChanged();
    }
}
