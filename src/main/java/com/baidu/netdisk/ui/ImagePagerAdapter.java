/*
 * Pager adapter that shows one inflated image page per preview bean and loads each picture
 * asynchronously through ImageLoaderManager with the activity's display options. setBeans replaces
 * the bean list, and the notifyDataSetChanged that follows rebuilds every page because
 * getItemPosition always reports POSITION_NONE. The activity receives click and touch events on
 * every page.
 */
package com.baidu.netdisk.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk.util.openfile.ImagePreviewBean;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.util.List;

class ImagePagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private List<ImagePreviewBean> beans;
	final ImagePagerActivity activity;

	ImagePagerAdapter(ImagePagerActivity activity, List beans) {
		this.activity = activity;
		this.beans = beans;
		inflater = activity.getLayoutInflater();
	}
	
	public List<ImagePreviewBean> getBeans(){
		return beans;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and recreate all pages on each data change, so a
		// new bean list is shown even when the page count is unchanged.
		return POSITION_NONE;
	}
	
	
	public void setBeans(List<ImagePreviewBean> deque) {
		this.beans = deque;
	}
	

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
	    return beans.size() ;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		// Inflated with no root, so the layout's own root layout attributes are not applied.
		View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		ImageView loadingView = (ImageView) imageLayout.findViewById(R.id.image_loading);
		imageLayout.setOnClickListener(activity);
		imageLayout.setOnTouchListener(activity);

		if (beans != null){

			ImagePreviewBean bean = beans.get(position);
			NetdiskLog.debug("ImagePagerActivity", "bean url"+bean.getDisplayUrl());
			NetdiskLog.info("ImagePagerActivity", "instantiateItem position:" + position);
			ImageLoaderManager.getInstance().displayImage(bean.getDisplayUrl(), imageView, activity.mOptions,
					new ImagePagerLoadingListener(this, loadingView, imageView, position));
			((ViewPager) view).addView(imageLayout, 0);
		}
		return imageLayout;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the inflated layout itself, so an
		// identity match with the view is enough.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so after a state restore the pages are rebuilt from the current bean
		// list.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
