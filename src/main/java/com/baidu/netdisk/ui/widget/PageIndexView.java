package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of dots under a pager, one per page, with the dot of the page shown highlighted. The dots
 * are plain circles unless drawables are given with setIndexNormalBackground and
 * setIndexSelectedBackground.
 */
public class PageIndexView extends LinearLayout {

    private static final int DOT_SIZE_DP = 7;

    private static final int DOT_MARGIN_DP = 4;

    private static final int COLOR_NORMAL = 0xFFBBBBBB;

    private static final int COLOR_SELECTED = 0xFF3B8CE8;

    private int mNormalResId = 0;

    private int mSelectedResId = 0;

    private int mPagerCount = 0;

    private int mSelectedIndex = -1;

    public PageIndexView(Context context) {
        super(context);
        init();
    }

    public PageIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Drawable of the dots of the pages not shown; applies to dots made afterwards and redraws the
     * current ones.
     */
    public void setIndexNormalBackground(int resId) {
        mNormalResId = resId;
        refresh();
    }

    /**
     * Drawable of the dot of the page shown.
     */
    public void setIndexSelectedBackground(int resId) {
        mSelectedResId = resId;
        refresh();
    }

    /**
     * Makes one dot per page and selects the first one.
     */
    public void initIndexView(int count) {
        removeAllViews();
        mPagerCount = Math.max(0, count);
        int size = dp(DOT_SIZE_DP);
        int margin = dp(DOT_MARGIN_DP);
        for (int i = 0; i < mPagerCount; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(dot, params);
        }
        mSelectedIndex = mPagerCount > 0 ? 0 : -1;
        refresh();
    }

    /**
     * Highlights the dot of index; an index past the dots highlights none.
     */
    public void selectedIndexView(int index) {
        mSelectedIndex = index;
        refresh();
    }

    /**
     * @return the number of dots, that is of indexed pages
     */
    public int getPagerCount() {
        return mPagerCount;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            boolean selected = i == mSelectedIndex;
            int resId = selected ? mSelectedResId : mNormalResId;
            if (resId != 0) {
                dot.setBackgroundResource(resId);
            } else {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
                dot.setBackgroundDrawable(circle);
            }
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
