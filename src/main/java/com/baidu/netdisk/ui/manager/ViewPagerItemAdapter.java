package com.baidu.netdisk.ui.manager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.netdisk.ui.bean.ItemView;

/**
 * Pager adapter of {@link ViewPagerManager}: one page per item of the manager's list, each page's
 * view made once by {@link ItemView#createView()} and kept while the pager lives.
 */
class ViewPagerItemAdapter extends PagerAdapter
{

    private final ViewPagerManager manager;

    private final View[] views;

    ViewPagerItemAdapter(ViewPagerManager manager)
    {
        super();
        this.manager = manager;
        this.views = new View[manager.mItemList.size()];
    }

    @Override
    public int getCount()
    {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = views[position];
        if (view == null)
        {
            ItemView item = manager.mItemList.get(position);
            view = item.createView();
            views[position] = view;
        }
        // A view already attached elsewhere is detached before it joins the pager again.
        if (view.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
