/*
 * Loader callbacks that feed the history list from a content URI. Each finished load is swapped
 * into the activity's adapter and shows or hides the clear button, and a reset releases the
 * cursor. The activity is held weakly, so the callbacks never keep it alive and do nothing once it
 * is gone.
 */
package com.baidu.netdisk.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;

/**
 * CursorLoader回调
 * 
 * 
 */
class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	private WeakReference<HistoryResourceActivity> activityRef;

	public HistoryLoaderCallbacks(HistoryResourceActivity activity) {
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		HistoryResourceActivity activity = activityRef.get();
		if (activity != null) {
			// The caller must put the URI under this key in the bundle given when the loader is
			// started.
			Uri uri = data.getParcelable("com.baidu.netdisk.EXTRA_URI");
			NetdiskLog.debug("HistoryResourceActivity", "uri=" + uri);
			CursorLoader loader = new CursorLoader(activity, uri, null, null,
					null, null);
			// Coalesces content changes so the list reloads at most once every 500 ms.
			loader.setUpdateThrottle(500);// 更新间隔ms
			return loader;
		}
		return null;
	}

	public void swapAdapterCursor(Loader<Cursor> loader, Cursor data) {
		HistoryResourceActivity activity = activityRef.get();
		if (activity != null) {
			// Only loader 21 drives the adapter, while the clear-button visibility below is set
			// for any loader's result.
			if (21 == loader.getId()) {
				activity.mHistoryResourceAdapter.swapCursor(data);
				activity.mListView.setAdapter(activity.mHistoryResourceAdapter);
			}
			if (data != null && data.getCount() != 0) {
				activity.mClearBtnLayout.setVisibility(View.VISIBLE);
			} else {
				activity.mClearBtnLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		swapAdapterCursor(loader, data);
	}

	// 重置时释放适配器持有的Cursor
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		HistoryResourceActivity activity = activityRef.get();
		if (activity != null) {
			if (21 == loader.getId()) {
				// Drops the adapter's reference to the cursor the loader is about to invalidate.
				activity.mHistoryResourceAdapter.swapCursor(null);
			}
		}
	}
}
