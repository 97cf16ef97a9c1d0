package com.baidu.netdisk.ui;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ExpandableTaskAdapter的item视图holder
 */
final class ExpandableTaskViewHolder {

	// 外层ExpandableTaskAdapter
	final ExpandableTaskAdapter adapter;

	/**
	 * Only the owning adapter is set here. Every view field stays null until it is assigned after
	 * the row is inflated.
	 */
	ExpandableTaskViewHolder(ExpandableTaskAdapter thisAdapter) {
		adapter = thisAdapter;
	}

	TextView b; // title
	TextView d; // progress text
	TextView e; // status text
	ImageView a; // file icon
	ProgressBar c; // progress bar
	ImageView g; // image of the start/pause button
	RelativeLayout f; // box of the start/pause button
	CheckBox h; // edit-mode check box
	RelativeLayout i; // box of the retry-all button
	Button j; // retry-all button
}
