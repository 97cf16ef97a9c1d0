/*
 * Grid cell that inflates the photo grid item layout into itself and keeps a checked flag, which
 * it shows by setting the selected state of the inner item layout. The thumbnail also serves as
 * the check view. Switching to multiple-choice or no-choice mode clears the check, while toggle
 * and setChecked change it directly.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.netdisk_ss.R;

public class GridCheckableLayout extends RelativeLayout implements ICheckableItem {

    public GridCheckableLayout(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.photo_gridview_item, this);
        mGridItemLayout = findViewById(R.id.grid_item_layout);
        mThumbnail = (ImageView) findViewById(R.id.thumbnail);
        mDeletingView = (ImageView) findViewById(R.id.is_deleting);
        // The check view is the same object as the thumbnail, so changes made through either field
        // affect one view.
        mCheckView = mThumbnail;
    }

    public ImageView mThumbnail;

    public ImageView mDeletingView;

    public ImageView mCheckView;

    public View mGridItemLayout;

    private int mChoiceMode = ListView.CHOICE_MODE_NONE;

    private boolean mChecked;

    @Override
    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        // Multiple-choice and no-choice modes both start from an unchecked cell; any other mode,
        // such as single choice, leaves the current check as it is.
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            setChecked(false);
        } else if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
            setChecked(false);
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // The checked flag is shown only through the selected state of the item layout, so its
        // background can reflect a check without a separate check mark.
        mGridItemLayout.setSelected(checked);
    }
}
