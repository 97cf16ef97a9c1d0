package com.baidu.netdisk.ui.widget;

import android.content.Context;

import com.baidu.netdisk_ss.R;

/**
 * A popup sub menu with its own animation style.
 */
class AnimatedPopupSubMenu extends PopupMenu implements PopupSubMenu {
	public AnimatedPopupSubMenu(Context context) {
		super(context);
	}

	/**
	 * Supplies this sub menu's own animation style in place of PopupMenu's.
	 */
	@Override
	int getAnimationStyle() {
		return R.style.Yi_Animation_PopupSubMenu;
	}
}
