/*
 * A list row for picking a directory: it inflates its layout into itself and exposes the icon,
 * name text, indicator and cover click-area views, so an adapter can fill each row. Checkable
 * behaviour comes from CheckableItemLayout.
 */
package com.baidu.netdisk.pickfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.ui.widget.CheckableItemLayout;
import com.baidu.netdisk_ss.R;

/**
 * CheckableDirectoryItemView.java ----文件夹选择列表ui类
 */
public class CheckableDirectoryItemView extends CheckableItemLayout {
    private ImageView mIcon;
    private TextView mTextViewFileName;
    private ImageView mIndicator;
    private ImageView mCoverClickArea;

    public CheckableDirectoryItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root and attach set to true puts the layout's views inside
        // this row, so the findViewById lookups below search those children.
        inflater.inflate(R.layout.yi_list_item_9, this, true);
        mIcon = (ImageView) findViewById(R.id.image1);
        mTextViewFileName = (TextView) findViewById(R.id.text1);
        mIndicator = (ImageView) findViewById(R.id.image2);
        mCoverClickArea = (ImageView) findViewById(R.id.coverClickArea);
    }

    /**
     * 返回图标控件
     * 
     * @return
     */
    public ImageView getIcon() {
        return mIcon;
    }

    /**
     * 返回指示器控件
     */
    public ImageView getIndicator() {
        return mIndicator;
    }

    /**
     * 返回文件名(或文件夹名) 控件
     * 
     * @return
     */
    public TextView getTextViewFileName() {
        return mTextViewFileName;
    }

    /**
     * 返回点击区域控件
     * 
     * @return
     */
    public ImageView getCoverClickArea() {
        // Returned as the image view found by id; what a click on it does is set by whoever uses
        // the row.
        return mCoverClickArea;
    }

}
