/*
 * On any focus change, whether gained or lost, an empty search box resets the hint filter and
 * shows the search history.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
	final SearchActivity activity;
	SearchFocusChangeListener(SearchActivity activity) {
		this.activity = activity;
	}
	public void onFocusChange(View v, boolean hasFocus) {
		if (activity.mSearchText.getText().length() == 0) {
			activity.mHintAdapter.getFilter().filter("");
			activity.showHistory();
		}
	}
}
