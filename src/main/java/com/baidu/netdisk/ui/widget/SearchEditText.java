/*
 * An edit text with a search default style whose left compound drawable switches level between a
 * normal and an online icon.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.netdisk_ss.R;

/**
 * search edit text
 * 
 */
public final class SearchEditText extends BaiduEditText {
	// levels of the left icon
	public static final int LEFT_ICON_NOMAL = 0;
	public static final int LEFT_ICON_ONLINE = 1;

	public SearchEditText(Context context) {
		this(context, null);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.searchEditTextStyle);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The mode becomes the drawable level, so LEFT_ICON_ONLINE selects level 1; with no left
	 * drawable nothing changes.
	 */
	public void setLeftIcon(int mode) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables[0] != null) {
			drawables[0].setLevel(mode);
		}
	}
}
