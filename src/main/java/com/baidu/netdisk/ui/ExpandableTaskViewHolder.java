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

	TextView title;
	TextView size;
	TextView status;
	ImageView icon;
	ProgressBar progressBar;
	ImageView expandIcon;
	RelativeLayout contentLayout;
	CheckBox checkBox;
	RelativeLayout actionLayout;
	Button actionButton;
}
