/*
 * Shows resource categories in one list and the resources of a category in another, each list
 * backed by its own adapter. View setup selects the first category and starts a loader for it, and
 * its callbacks get a URI and projection from initResourceListLoader. The video category has its
 * own URI, while any other category loads book, image and music together through a multi-category
 * URI. The activity also creates a presenter and asks it to load the video category.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ListView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.model.resources.ResourceCategory;
import com.baidu.netdisk.model.resources.ResourceCategoryEnum;
import com.baidu.netdisk.provider.resources.ResourceListUris;
import com.baidu.netdisk.ui.presenter.ResourceListPresenter;
import com.baidu.netdisk.ui.widget.HotResourceTitleView;
import com.baidu.netdisk_ss.R;

public class ResourceListActivity extends BaseActivity {

	private static final String TAG = "ResourceListActivity";

	private ListView mResourceCategoryListView;
	private ListView mResourceListView;
	ResourceCategoryListAdapter mResourceCategoryListAdapter;
	ResourceListPresenter mPresenter;
	ResourceListAdapter mResourceListAdapter;
	int resourceListLoaderId;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, ahead of any content being added, because a window
		// feature cannot be requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_resource_list;
	}

	@Override
	protected void initView(Context context) {
		initTitle();

		mResourceCategoryListView = (ListView) findViewById(R.id.resource_category_list);
		mResourceCategoryListAdapter = new ResourceCategoryListAdapter(this);
		mResourceCategoryListView.setAdapter(mResourceCategoryListAdapter);

		mResourceListView = (ListView) findViewById(R.id.resource_list);
		mResourceListAdapter = new ResourceListAdapter(this);
		mResourceListView.setAdapter(mResourceListAdapter);

		// Position 0 is marked selected and read back from the list view, so the category adapter
		// must already hold at least one ResourceCategory for the cast and field reads below to
		// work.
		mResourceCategoryListAdapter.setSelection(0);
		final ResourceCategory defaultSelectedCategory = (ResourceCategory) mResourceCategoryListView
				.getItemAtPosition(0);
		// Only this default loader id is remembered, and onDestroy destroys just this one.
		resourceListLoaderId = defaultSelectedCategory.loaderId;
		initResourceListLoader(defaultSelectedCategory.category,
				defaultSelectedCategory.loaderId);
	}

	private void initTitle() {
		final HotResourceTitleView titleView = (HotResourceTitleView) findViewById(R.id.title);
		titleView.setBackBtnClick(new ResourceListBackClickListener(this));
		titleView.setTitleText(R.string.resource_list_title);
		titleView.hideFavoriteBtn();
		titleView.hideFavBtnTag();
		setTitle(R.string.resource_list_title);
	}

	@Override
	protected void initParam(Context context) {
		// Creates the presenter and asks it to load the VIDEO category.
		mPresenter = new ResourceListPresenter(this);
		mPresenter.loadCategory(ResourceCategoryEnum.VIDEO);
	}

	@Override
	protected Handler initHandler() {
		return null;
	}

	@Override
	protected void initListener(Context context) {
		mResourceCategoryListView
				.setOnItemClickListener(new ResourceCategoryItemClickListener(
						this));
		mResourceListView
				.setOnItemClickListener(new ResourceListItemClickListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	final void initResourceListLoader(int category, int loaderId) {
		final Uri uri;
		final String[] projection;
		// Any category other than VIDEO, for example BOOK, uses the multi-category URI with a
		// single projection string listing the BOOK, IMAGE and MUSIC values in parentheses, so all
		// three load together.
		if (category != ResourceCategoryEnum.VIDEO.getValue()) {
			uri = ResourceListUris.getMultiCategoryUri(AccountUtils
					.getInstance().getBduss());
			final String collectionToken = "("
					+ ResourceCategoryEnum.BOOK.getValue() + ", "
					+ ResourceCategoryEnum.IMAGE.getValue() + ", "
					+ ResourceCategoryEnum.MUSIC.getValue() + ")";
			projection = new String[] { collectionToken };
		} else {
			uri = ResourceListUris.getCategoryUri(category, AccountUtils
					.getInstance().getBduss());
			// Video uses its own per-category URI and no projection.
			projection = null;
		}
		// The args Bundle is empty because the callbacks get the uri and projection through their
		// constructor. If a loader with this id already exists, initLoader reuses it instead of
		// creating one for the new uri.
		getSupportLoaderManager().initLoader(loaderId, new Bundle(),
				new ResourceListLoaderCallbacks(this, uri, projection));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(resourceListLoaderId);
	}
}
