/*
 * Supplies the cursor for the hot-resource pager. onCreateLoader queries the URI passed in the
 * loader arguments. Each finished load hands the cursor to the activity, together with the
 * activity's pager, adapter and page-index view.
 */
package com.baidu.netdisk.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

class HotResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>{
	final ResourceLauncherActivity activity;
	HotResourceLoaderCallbacks(ResourceLauncherActivity activity){
		this.activity = activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The arguments must carry this extra; a null Bundle throws NullPointerException here.
		Uri uri = (Uri) args.getParcelable("com.baidu.netdisk.EXTRA_URI");
		// The application context is used rather than the activity itself.
		return new CursorLoader(activity.getApplicationContext(), uri,
				null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onHotResourceLoaded(loader, data);
	}

	public void onHotResourceLoaded(final Loader<Cursor> loader, final Cursor cursor) {
		
	    activity.setHotResourceData(activity.mHotResourceViewPager, activity.mHotResourceViewPagerAdapter,activity.mHotResourcePageIndexView,cursor);
		
	}

	/**
	 * Nothing is released on reset, so the activity keeps the last cursor it was given.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
}
