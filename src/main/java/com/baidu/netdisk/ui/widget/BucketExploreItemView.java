/*
 * Grid cell for a photo folder. It inflates a layout with a background box holding four thumbnail
 * images, a title, a count and a check icon. Getters expose these views for an adapter to fill.
 * Choice mode and checked state are shown by setting the level of the box's background drawable: 1
 * outside choice mode, 2 when unchecked and 3 when checked. The check icon is shown or hidden only
 * from setChecked.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

public class BucketExploreItemView extends RelativeLayout implements
        ICheckableItem {

    private static final String TAG = "BucketExploreItemView";

    /**
     * 无选择模式
     */
    private static final int NO_CHECK = 1;
    /**
     * 选择模式下未选择的
     */
    private static final int UN_CHECK = 2;
    /**
     * 选择模式下已选择的
     */
    private static final int CHECK = 3;

    private RelativeLayout mThumbnailBox;
    private ImageView mThumbnailLeftTop;
    private ImageView mThumbnailRighTop;
    private ImageView mThumbnailLeftBottom;
    private ImageView mThumbnailRighBottom;
    private ImageView mCheckIcon;
    private TextView mTitle;
    private TextView mNum;

    public BucketExploreItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.photo_folder_gridview_item, this);
        mThumbnailBox = (RelativeLayout) findViewById(R.id.thumbnailBox);
        mThumbnailLeftTop = (ImageView) findViewById(R.id.thumbnail_1);
        // All four thumbnails stretch to fill their slots with FIT_XY, ignoring the image's aspect
        // ratio, and adjustViewBounds is off so the slot size is kept.
        mThumbnailLeftTop.setAdjustViewBounds(false);
        mThumbnailLeftTop.setScaleType(ImageView.ScaleType.FIT_XY);
        mThumbnailRighTop = (ImageView) findViewById(R.id.thumbnail_2);
        mThumbnailRighTop.setAdjustViewBounds(false);
        mThumbnailRighTop.setScaleType(ImageView.ScaleType.FIT_XY);
        mThumbnailLeftBottom = (ImageView) findViewById(R.id.thumbnail_3);
        mThumbnailLeftBottom.setAdjustViewBounds(false);
        mThumbnailLeftBottom.setScaleType(ImageView.ScaleType.FIT_XY);
        mThumbnailRighBottom = (ImageView) findViewById(R.id.thumbnail_4);
        mThumbnailRighBottom.setAdjustViewBounds(false);
        mThumbnailRighBottom.setScaleType(ImageView.ScaleType.FIT_XY);
        mTitle = (TextView) findViewById(R.id.folder_title);
        mNum = (TextView) findViewById(R.id.folder_title_num);
        mCheckIcon = (ImageView) findViewById(R.id.checkIcon);
    }
    /**
     * 选择模式，0为无选择模式
     */
    private int mChoiceMode = 0;
    /**
     * 勾选状态
     */
    private boolean mIsChecked = false;

    @Override
    public void setChoiceMode(int choiceMode) {
        // Any non-zero value enters choice mode. Neither branch touches mIsChecked or the check
        // icon. For example, a checked cell switched to 0 and back to 1 shows level 2, yet
        // isChecked() still returns true and the icon stays visible.
        this.mChoiceMode = choiceMode;
        if (mChoiceMode == 0) {
            setLevel(NO_CHECK);
        } else {
            setLevel(UN_CHECK);
        }

    }

    @Override
    public void setChecked(boolean checked) {

        // Outside choice mode the call is dropped entirely, so mIsChecked, the level and the icon
        // all keep their old values.
        if (mChoiceMode != 0) {

            mIsChecked = checked;
            if (mIsChecked) {
                setLevel(CHECK);
                mCheckIcon.setVisibility(View.VISIBLE);
            } else {
                setLevel(UN_CHECK);
                mCheckIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        // In mode 0 toggle has no effect, because setChecked ignores the call.
        setChecked(!mIsChecked);
    }

    public ImageView getThumbnailLeftTop() {
        return mThumbnailLeftTop;
    }

    public ImageView getThumbnailLeftBottom() {
        return mThumbnailLeftBottom;
    }

    public ImageView getThumbnailRighTop() {
        return mThumbnailRighTop;
    }

    public ImageView getThumbnailRighBottom() {
        return mThumbnailRighBottom;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getNum() {
        return mNum;
    }

    private void setLevel(int level) {
        // Both the box and its background may be missing, so the level is applied only when a
        // drawable exists.
        if (mThumbnailBox != null) {
            Drawable d = mThumbnailBox.getBackground();
            if (d != null) {
                d.setLevel(level);
            }
        }
    }
}
