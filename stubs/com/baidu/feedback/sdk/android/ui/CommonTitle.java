/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the title bar of the feedback screens (back button, title, optional submit button). */
package com.baidu.feedback.sdk.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.feedback.sdk.android.model.UserSet;
import com.baidu.feedback.sdk.android.util.FeBaUtils;

/**
 * Title bar: back button on the left, title in the middle, a right button (the submit button of
 * the feedback form) when asked for. {@link #rightSelector} and {@link #rightDisable} name host
 * drawables for the right button; null means the SDK's own look.
 */
public class CommonTitle extends LinearLayout {

    /** Host drawable name of the enabled right button, or null. */
    public static String rightSelector;
    /** Host drawable name of the disabled right button, or null. */
    public static String rightDisable;

    private final TextView mLeftButton;
    private final TextView mTitle;
    private final ImageView mRightButton;

    public CommonTitle(Context context, String title, UserSet userSet, boolean withRightButton) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = FeBaUtils.dip2px(context, 8);
        setPadding(pad, pad, pad, pad);
        int textColor = userSet != null ? userSet.getTitleTextColor() : Color.WHITE;
        setBackgroundColor(userSet != null ? userSet.getTitleBgColor() : Color.parseColor("#2773dc"));

        mLeftButton = new TextView(context);
        mLeftButton.setText("\u8fd4\u56de");
        mLeftButton.setTextColor(textColor);
        mLeftButton.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mLeftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextColor(textColor);
        mTitle.setTextSize(18);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mRightButton = new ImageView(context);
        int size = FeBaUtils.dip2px(context, 36);
        addView(mRightButton, new LayoutParams(size * 3 / 2, size));
        mRightButton.setVisibility(withRightButton ? View.VISIBLE : View.INVISIBLE);
    }

    public TextView getLeftButton() {
        return mLeftButton;
    }

    public ImageView getRightButton() {
        return mRightButton;
    }
}
