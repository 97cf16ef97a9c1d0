/*
 * Shows a swipeable set of full-screen guide images, chosen by the version code last saved under
 * "last_apk_version", followed by one transparent page. initParam builds the page list, which also
 * records pagerCount. It then hands the list to ViewPagerManager with this activity as the
 * page-selection listener. onPageSelected closes the screen once the transparent last page is
 * selected, and shows the close button only on the first page. Pressing the close button also
 * finishes the activity, with a slide transition.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.bean.ItemView;
import com.baidu.netdisk.ui.bean.ResourceItemView;
import com.baidu.netdisk.ui.manager.ViewPagerManager;
import com.baidu.netdisk.ui.widget.CustomViewPager;
import com.baidu.netdisk.ui.widget.PageIndexView;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面
 *
 */
public class GuidanceActivity extends BaseActivity implements View.OnClickListener,
        ViewPagerManager.OnPagerSelectedListenner {
    private static final String TAG = "GuidanceActivity";
    
    public static final String NEED_TO_SHOW = "need_to_show";
    
    private Button mCloseButton;
    
    private ViewPagerManager mViewPagerManager;
    
    /**
     * Threshold compared against the parsed saved version code: 309 or more gets the short,
     * one-image guide.
     */
    private static final int VERSION_3_9 = 309;
    
    /**
     * Total page count including the trailing transparent page. initPageItemList sets it and
     * onPageSelected reads it to recognise the last page.
     */
    private int pagerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.netdisk.BaseActivity#getLayoutId()
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_guidence_activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.netdisk.BaseActivity#initView(android.content.Context)
     */
    @Override
    protected void initView(Context context) {
        mCloseButton = (Button) findViewById(R.id.close);
        mCloseButton.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.netdisk.BaseActivity#initParam(android.content.Context)
     */
    @Override
    protected void initParam(Context context) {
        List<ItemView> pageItemList = initPageItemList();
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        PageIndexView idxView = (PageIndexView) findViewById(R.id.pageIndexView);
        // Two pages only happens on the short path (one image plus the transparent page), where
        // index dots would add nothing, so they are hidden.
        if(pageItemList.size() == 2){
            idxView.setVisibility(View.GONE);
        }
        mViewPagerManager = new ViewPagerManager(viewPager, idxView, pageItemList);
        mViewPagerManager.setOnPagerSelectedListenner(this);
    }

    /**
     * 根据上次保存的客户端版本号决定显示的引导页，<br/>
     * 最后追加一个透明页，滑到该页时关闭界面
     */
    private List<ItemView> initPageItemList() {
        List<ItemView> items = new ArrayList<ItemView>();
        String lastSavedVersionCode = ConfigStore.getString("last_apk_version");
        int versionCode = NetDiskUtils.parseVersionCode(lastSavedVersionCode);

        // Example: a saved code of 309 gives user_guide_3rd plus the transparent page, so
        // pagerCount is 2. A code of 308 gives four images plus the transparent page, so
        // pagerCount is 5.
        if (versionCode >= VERSION_3_9) {
            items.add(new ResourceItemView(R.drawable.user_guide_3rd, this));
       } else {
           items.add(new ResourceItemView(R.drawable.user_guide_1st, this));
           items.add(new ResourceItemView(R.drawable.user_guide_2nd, this));
           items.add(new ResourceItemView(R.drawable.user_guide_3rd, this));
           items.add(new ResourceItemView(R.drawable.user_guide_4th, this));
       }
        // Appended last so that swiping onto it shows a see-through page, and onPageSelected
        // finishes the activity there.
        items.add(new ResourceItemView(android.R.color.transparent, this));
        // Must be set before the list reaches ViewPagerManager, since page callbacks compare
        // against it.
        pagerCount = items.size();
        return items;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.netdisk.BaseActivity#initHandler()
     */
    @Override
    protected Handler initHandler() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.netdisk.BaseActivity#initListener(android.content.Context)
     */
    @Override
    protected void initListener(Context context) {
    }

    /**
     * Starts the guide with a plain intent carrying no extras or flags.
     */
    public static void startGuidanceActivity(Context context) {
        Intent intent = new Intent(context, GuidanceActivity.class);
        context.startActivity(intent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.netdisk.ui.manager.ViewPagerManager.
     * OnPagerSelectedListenner#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
        // Example: with pagerCount 5, selecting position 4 (the transparent page) finishes the
        // activity. The visibility update below still runs afterwards.
        if (pagerCount - 1 == position) {
            finish();
        }
        
        // The close button is visible only on page 0 and is hidden on every later page. This
        // relies on initView having set mCloseButton before any page is selected.
        if (position == 0) {
            mCloseButton.setVisibility(View.VISIBLE);
        } else {
            mCloseButton.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.netdisk.ui.manager.ViewPagerManager.
     * OnPagerSelectedListenner#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.netdisk.ui.manager.ViewPagerManager.
     * OnPagerSelectedListenner#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case R.id.close:
                finish();
                // Called right after finish() so the slide animation applies to this closing
                // transition.
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }
}
