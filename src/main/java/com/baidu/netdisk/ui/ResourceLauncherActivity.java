/*
 * Shows a resources home screen: a paged carousel of hot resources above a
 * FavoriteResourceFragment, under a custom title bar. A loader started in onCreate supplies a
 * cursor, and setHotResourceData turns it into one page view per row, each with a remote image and
 * a click listener. One Handler drives the carousel by posting the loop runnable 3500 ms after
 * each start. onResume starts the timer, onPause stops it, and a data refresh stops and restarts
 * it around the page swap. Back presses go through onBackClicked to the hosting MainActivity.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.HotResourceUris;
import com.baidu.netdisk.ui.presenter.ResourceLauncher;
import com.baidu.netdisk.ui.widget.FavoriteResourceFragment;
import com.baidu.netdisk.ui.widget.HotResourceTitleView;
import com.baidu.netdisk.ui.widget.PageIndexView;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk_ss.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ResourceLauncherActivity extends BaseActivity {

    private static final String TAG = "HotResourceActivity";
    private static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";
    private static final int HOT_RESOURCE_LOADER_ID = 0;

    HotResourceTitleView mTitle;
    ViewPagerAdapter mHotResourceViewPagerAdapter;
    ViewPager mHotResourceViewPager;
    private RelativeLayout mHotResourceLayout;
    private ScrollView mScrollView;
    PageIndexView mHotResourcePageIndexView;
    Handler mHandler;
    Runnable mHotResourceLoopTask;
    private FavoriteResourceFragment mFavoriteResourceFragment;
    private ResourceLauncher mPresenter;

    /**
     * 轮播消息线程的间隔时间
     */
    private static final int HOT_RESOURCE_LOOP_INTERVAL = 3500;

    /**
     * 瞬滑动/回弹滑动 使用的插值器
     */
    private static final Interpolator sManualInterpolator = new QuinticEaseOutInterpolator();
    /**
     * Given to AutoScrollTask for the timed page steps, while sManualInterpolator backs the
     * Scrollers used for touch and for stopHotResourceLoopTask.
     */
    private static final Interpolator sAutoInterpolator = new AccelerateInterpolator();

    private static final int DEFAULT_INDEX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView on the next line, because a window feature cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resource_launcher);
        // initTitle assigns mTitle, which registerRefreshTagReceiver at the end of this method
        // needs; the matching unregister is in onDestroy.
        initTitle();
        mHotResourceLayout = (RelativeLayout) findViewById(R.id.hot_resource_layout);
        mScrollView = (ScrollView) findViewById(R.id.resource_launcher_scrollView);
        mHotResourceViewPager = (ViewPager) findViewById(R.id.resource_viewPager);
        mHotResourceViewPagerAdapter = new ViewPagerAdapter();
        mHotResourcePageIndexView = (PageIndexView) findViewById(R.id.resource_pageIndexView);
        mHotResourcePageIndexView.setIndexNormalBackground(R.drawable.hot_resource_index_bg_normal);
        mHotResourcePageIndexView.setIndexSelectedBackground(R.drawable.hot_resource_index_bg_selected);
        mHotResourceViewPager.setAdapter(mHotResourceViewPagerAdapter);
        mHotResourceViewPager.setOnPageChangeListener(new ResourcePageChangeListener(this));
        // Creates mHandler and the loop runnable here, so both exist before onResume first calls
        // startHotResourceLoopTask.
        initHotResourceLoopTask();
        mPresenter = new ResourceLauncher(this);
        initHotResourceLoader();

        // The fragment is declared in the inflated layout, so this lookup only works after
        // setContentView; the done button views come from the activity's own layout.
        mFavoriteResourceFragment = (FavoriteResourceFragment) getSupportFragmentManager().findFragmentById(
                R.id.favorites_fragment);
        mFavoriteResourceFragment.setDoneBtnBox(findViewById(R.id.done_btn_box));
        mFavoriteResourceFragment.setDoneBtn(findViewById(R.id.done_btn));
        mTitle.registerRefreshTagReceiver();
    }

    @Override
    protected int getLayoutId() {
        // This activity sets its layout itself with setContentView in onCreate, so this returns 0
        // and the init hooks below stay empty.
        return 0;
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected Handler initHandler() {
        // Returns null; the Handler that drives the carousel is built in initHotResourceLoopTask
        // instead.
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    /**
     * Both the AutoScrollTask and the manual Scroller are built once here and kept by the runnable
     * and the touch listener, so later calls reuse them.
     */
    private void initHotResourceLoopTask() {
        final AutoScrollTask autoScrollMove = new AutoScrollTask(this, sAutoInterpolator);
        final Scroller manualScroller = new Scroller(this, sManualInterpolator);
        mHandler = new Handler();
        mHotResourceLoopTask = new HotResourceLoopRunnable(this, autoScrollMove);

        mHotResourceViewPager.setOnTouchListener(new HotResourceTouchListener(this, manualScroller));
    }

    final void setScrollerForViewPager(Scroller scroller) {
        // 目前不替换ViewPager的Scroller
    }

    /**
     * Each call adds one more delayed post; two calls without a stop in between leave two pending
     * runs of the same runnable.
     */
    final void startHotResourceLoopTask() {
        mHandler.postDelayed(mHotResourceLoopTask, HOT_RESOURCE_LOOP_INTERVAL);
    }

    /**
     * 停止轮播并重置滚动器
     */
    final void stopHotResourceLoopTask() {
        // removeCallbacks drops every pending post of this runnable and does nothing if none is
        // queued, so onPause and setHotResourceData can both call it at any time.
        mHandler.removeCallbacks(mHotResourceLoopTask);
        Scroller manualScroller = new Scroller(this, sManualInterpolator);
        setScrollerForViewPager(manualScroller);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The carousel is half as tall as the display is wide; for example a 1080 px wide display
        // gives a 540 px high layout.
        mHotResourceLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getWindowManager().getDefaultDisplay().getWidth() / 2));
        mTitle.refreshFavBtnTag();
        startHotResourceLoopTask();
        // Focuses the scroll view and asks it to bring the carousel layout into view, so the
        // screen resumes showing the carousel.
        mScrollView.requestFocusFromTouch();
        mScrollView.requestFocus();
        mScrollView.requestChildFocus(mHotResourceLayout, mHotResourceLayout);
        // The presenter runs on every resume, not only after creation.
        mPresenter.launch();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Repeats the onResume sizing, because a rotation handled here changes the display width
        // without a new resume.
        mHotResourceLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getWindowManager().getDefaultDisplay().getWidth() / 2));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the carousel timer so no loop run stays queued while the activity is paused.
        stopHotResourceLoopTask();
    }

    private void initHotResourceLoader() {
        final Bundle args = new Bundle();
        // The URI is built from the bduss value returned by AccountUtils and travels to the
        // callbacks in the loader args under EXTRA_URI.
        final Uri uri = HotResourceUris.getHotResourceUri(AccountUtils.getInstance().getBduss());
        args.putParcelable(EXTRA_URI, uri);
        // With the same id, initLoader reuses a loader that already exists, for example after
        // recreation, rather than creating a new one.
        getSupportLoaderManager().initLoader(HOT_RESOURCE_LOADER_ID, args, new HotResourceLoaderCallbacks(this));
    }

    final void setHotResourceData(ViewPager viewPager, ViewPagerAdapter viewPagerAdapter, PageIndexView indexView,
            Cursor data) {
        // A null cursor leaves the current pages and the timer untouched.
        if (data != null) {
            List<View> hotResourceViewPagerViewList = new ArrayList<View>();

            final LayoutInflater inflater = getLayoutInflater();
            // Reads from the cursor's current position onward; a fresh cursor starts before the
            // first row, so every row becomes a page.
            while (data.moveToNext()) {
                final View view = cursor2View(data);
                hotResourceViewPagerViewList.add(view);
            }
            // With zero rows, one page built from the bare item layout is added, with no text,
            // image or click listener. The pager and index view then always have at least one
            // page.
            if (CollectionUtils.isEmpty(hotResourceViewPagerViewList)) {
                final View defaultView = inflater.inflate(R.layout.item_hot_resource_view_pager, null);
                hotResourceViewPagerViewList.add(defaultView);
            }

            // The timer stops before the views are swapped and restarts after the pager and index
            // are reset. No loop run then fires against the old pages, and the next automatic step
            // comes a full interval later. For example, 3 rows give 3 pages and an index view
            // sized 3 with page 0 selected.
            stopHotResourceLoopTask();
            viewPagerAdapter.setViews(hotResourceViewPagerViewList);
            viewPager.setCurrentItem(DEFAULT_INDEX);
            indexView.initIndexView(hotResourceViewPagerViewList.size());
            indexView.selectedIndexView(DEFAULT_INDEX);
            startHotResourceLoopTask();
        }
    }

    /**
     * 根据数据库中查询出来的资源，拼出ViewPager条目的View
     * 
     * @param cursor 查询结果集
     * @return 用来表示ViewPager条目的View
     */
    private View cursor2View(Cursor cursor) {
        // Reads only the current row, since the caller moves the cursor. Columns are found by
        // name, so the query must return original_url, title, description and url.
        final LayoutInflater inflater = getLayoutInflater();
        // 从数据库的cursor中去资源的图片地址
        final int originalUrlIndex = cursor.getColumnIndex("original_url");
        String originalUrl = cursor.getString(originalUrlIndex);
        // 从数据库的cursor中取资源名称
        final int titleIndex = cursor.getColumnIndex("title");
        String title = cursor.getString(titleIndex);
        // 从数据库的cursor中取资源描述
        final int descriptionIndex = cursor.getColumnIndex("description");
        String description = cursor.getString(descriptionIndex);
        // 从数据库的cursor中取出链接地址的url
        final int urlIndex = cursor.getColumnIndex("url");
        String url = cursor.getString(urlIndex);

        // viewPager每次滑动出现的view，将查询出来的item数据放到view里
        View viewPagerItem = inflater.inflate(R.layout.item_hot_resource_view_pager, null);
        // The click listener gets the title and url columns, while the TextView below shows the
        // description column even though its id says title.
        viewPagerItem.setOnClickListener(new HotResourceClickListener(this, title, url));
        // 设置资源描述
        TextView viewPagerItemHotResourceTitleView = (TextView) viewPagerItem
                .findViewById(R.id.hot_resource_title);
        viewPagerItemHotResourceTitleView.setText(description);
        final ImageView hotResourceImage = (ImageView) viewPagerItem.findViewById(R.id.hot_resource_image);
        // 设置资源图标
        final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .build();
        // The image loader keys its caches by the image URL, so pages with the same image share
        // one cache entry.
        ImageLoader.getInstance().displayImage(originalUrl, hotResourceImage, options,
                new HotResourceImageLoadingListener(this, originalUrl, hotResourceImage, options));
        return viewPagerItem;
    }

    private void initTitle() {
        // This is where mTitle is assigned, so it runs first in onCreate. The back button is
        // hidden here, yet it still gets a click handler.
        mTitle = (HotResourceTitleView) findViewById(R.id.title);
        mTitle.hideBackBtn();
        mTitle.setBackBtnClick(new ResourceLauncherBackClickListener(this));
        mTitle.setFavoriteBtnClick(new MyResourceClickListener(this));
        mTitle.setTitleText(R.string.resource_launcher_title);
    }

	/**
	 * 资源精灵界面，后退按钮的点击事件
	 */
	final void onBackClicked() {
		// If change2NormalMode returns false, the parent MainActivity goes back; if it returns
		// true, only the parent's tabs are shown again. Both branches cast getParent directly, so
		// this activity must be hosted inside a MainActivity.
		if (!mFavoriteResourceFragment.change2NormalMode()) {
			((MainActivity) getParent()).back();
		} else {
			((MainActivity) getParent()).showTabs();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled. Returning true consumes it, so
        // onBackClicked decides instead of the default back handling. Other keys go to the
        // superclass.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroys the loader started in initHotResourceLoader and unregisters the receiver
        // registered in onCreate, balancing both pairs.
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(HOT_RESOURCE_LOADER_ID);
        mTitle.unRegisterRefreshTagReceiver();
    }

    /**
     * Like showParentTags below, this needs a MainActivity parent and only forwards to its tabs.
     */
    public void hideParentTags() {
        ((MainActivity) getParent()).hideTabs();
    }

    public void showParentTags() {
        ((MainActivity) getParent()).showTabs();
    }
}
