/*
 * Pager adapter that shows a list of views and, from three views up, loops them endlessly. It does
 * this by reporting Integer.MAX_VALUE pages and mapping each position onto the list with a modulo.
 * setViews replaces the list and notifies the pager, and POSITION_NONE makes every page rebuild.
 */
package com.baidu.netdisk.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.netdisk.util.CollectionUtils;

import java.util.List;

class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	/**
	 * 设置展示的View数据源
	 */
	public void setViews(List<View> views) {
		this.views = views;
		notifyDataSetChanged();
	}

	/**
	 * 获取View数量
	 */
	public int getViewCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public int getCount() {

		if (CollectionUtils.isEmpty(views)) {
			return 0;
		}
		if (views.size() == 1) {
			return 1;
		} else if (views.size() == 2) {
			return 2;
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three views, position 7 maps to 7 % 3 = 1, the second view. Many positions share
		// one view, so it may still sit in another parent and is detached first.
		View view = views.get(position % views.size());
		if (view.getParent() != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = views.get(position % views.size());
		// 三个View时不移除
		if(getViewCount() != 3){
			container.removeView(view);
		}
		
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
