/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the host app's look settings for the feedback screens. */
package com.baidu.feedback.sdk.android.model;

import android.graphics.Color;

/**
 * Look of the feedback screens: the title bar colour and the title text colour. The defaults are
 * the SDK's blue bar with white text.
 */
public class UserSet {
    private int titleBgColor = Color.parseColor("#2773dc");
    private int titleTextColor = Color.WHITE;

    public int getTitleBgColor() {
        return titleBgColor;
    }

    public void setTitleBgColor(int color) {
        titleBgColor = color;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }
}
