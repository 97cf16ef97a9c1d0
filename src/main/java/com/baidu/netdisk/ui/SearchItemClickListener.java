/*
 * Any item tap runs the activity's query; the tapped position and id are not used.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final SearchActivity activity;
	SearchItemClickListener(SearchActivity activity) {
		this.activity = activity;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.startQuery();
	}
}
