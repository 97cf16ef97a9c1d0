/*
 * Connects a CustomViewPager to a PageIndexView footer and a list of ItemView pages, and relays
 * page events. Setup happens once, in the constructor, and only when the pager, the footer and a
 * non-empty list are all given; otherwise nothing is attached. On each page selection, the footer
 * is updated first and its visibility is set from the position, then the optional listener is
 * told. Scroll events are passed straight through.
 */
package com.baidu.netdisk.ui.manager;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.netdisk.ui.bean.ItemView;
import com.baidu.netdisk.ui.widget.CustomViewPager;
import com.baidu.netdisk.ui.widget.PageIndexView;
import com.baidu.netdisk.util.CollectionUtils;

import java.util.List;

/**
 * 针对 {@link CustomViewPager}的封装，方便{@link CustomViewPager}的调用，增加描述滑动的页脚
 * 
 * 
 */
public class ViewPagerManager implements ViewPager.OnPageChangeListener
{

    private static final String TAG = "ViewPagerManager";

    private CustomViewPager mViewPager;

    private PageIndexView mPageIndexView;

    /**
     * Kept as passed in; the adapter is built from this manager rather than from the list
     * directly.
     */
    List<ItemView> mItemList;

    private OnPagerSelectedListenner mOnPagerSelectedListenner;
    
    public ViewPagerManager(CustomViewPager viewPager, PageIndexView pageIndexView, List<ItemView> list)
    {
        super();
        this.mViewPager = viewPager;
        this.mPageIndexView = pageIndexView;
        this.mItemList = list;
        init();
    }

    /**
     * Returns whether setup ran. When it didn't, later calls such as setScrollable still go
     * straight to mViewPager, so a null pager fails there.
     */
    private boolean init()
    {
        boolean isSuccess = false;
        if (mViewPager != null
                && mPageIndexView != null && !CollectionUtils.isEmpty(mItemList))
        {
            mViewPager.setAdapter(new ViewPagerItemAdapter(this));
            mViewPager.setOnPageChangeListener(this);
            mPageIndexView.initIndexView(mItemList.size());
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 设置ViewPager是否可以横向滑动
     */
    public void setScrollable(boolean scrollable)
    {
        mViewPager.setScrollable(scrollable);
    }
    
    /**
     * 设置ViewPager是否接受触摸
     */
    public void setTouchable(boolean touchable) 
    {
        mViewPager.setTouchable(touchable);
    }
    
    
    /**
     * ViewPager被选中的监听器
     */
    public void setOnPagerSelectedListenner(OnPagerSelectedListenner listenner)
    {
        this.mOnPagerSelectedListenner = listenner;
    }

    /**
     * ViewPager滚动到指定item
     * 
     * @param position 要滚动到的位置
     */
    public void scroll2Positon(int position)
    {
        int currentShowPosition = getCurrentShowItemPos();
        // Steps forward two pages at a time before the final jump: going from page 0 to 5 calls
        // setCurrentItem with 2, then 4, then 5. Targets at most two pages ahead, or behind the
        // current page, get only the final call.
        for (int i = currentShowPosition + 2; position > i; i += 2)
        {
            mViewPager.setCurrentItem(i, true);
        }
        mViewPager.setCurrentItem(position, true);
    }

    /**
     * 获取当前ViewPager显示的item的位置
     * 
     * @return 位置
     */
    public int getCurrentShowItemPos()
    {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (mOnPagerSelectedListenner != null)
        {
            mOnPagerSelectedListenner.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (mOnPagerSelectedListenner != null)
        {
            mOnPagerSelectedListenner.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        mPageIndexView.selectedIndexView(position);
        // Positions at or beyond the footer's page count hide the footer. With a count of 3, for
        // example, the footer shows for pages 0 to 2 and is hidden on page 3.
        if (position >= mPageIndexView.getPagerCount())
        {
            mPageIndexView.setVisibility(View.GONE);
        }
        else
        {
            mPageIndexView.setVisibility(View.VISIBLE);
        }
        if (mOnPagerSelectedListenner != null)
        {
            mOnPagerSelectedListenner.onPageSelected(position);
        }
    }

    /**
     * Told about the pager's page changes, after the manager has updated the page footer.
     */
    public interface OnPagerSelectedListenner
    {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }
}
