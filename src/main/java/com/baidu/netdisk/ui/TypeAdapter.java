/*
 * Binds a list of TypeItem values to rows that show a name and, for some window types, an icon.
 * Rows use the caller's layout or a default one, and are reused through a view holder. The window
 * type chooses the styling: 1 colours the selected row, 3 or 4 show each item's icon, and any
 * other value hides the icon.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

public class TypeAdapter extends BaseAdapter {
	private ArrayList<TypeItem> mItems;
	private LayoutInflater mInflater;
	/**
	 * -1 means the default list_type_item layout is inflated.
	 */
	private int mItemLayout = -1;
	private int mWindowType = -1;
	/**
	 * Only read when the window type is 1.
	 */
	private int mSelectedPostion = -1;

	public TypeAdapter(Context context, ArrayList<TypeItem> items,
			int itemLayout, int windowType) {
		mItems = items;
		mItemLayout = itemLayout;
		mWindowType = windowType;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null or empty list is ignored and the previous items are kept.
	 */
	public void updateItems(ArrayList<TypeItem> items) {
		if (items != null && items.size() > 0) {
			mItems = items;
		}
	}

	public void setSelected(int index) {
		mSelectedPostion = index;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The item id is simply the position.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder tag;
		if (convertView == null) {
			if (mItemLayout != -1) {
				convertView = mInflater
						.inflate(mItemLayout, parent, false);
			} else {
				convertView = mInflater
						.inflate(R.layout.list_type_item, parent, false);
			}
			final TextView titleView = (TextView) convertView
					.findViewById(R.id.type_name);
			final ImageView iconView = (ImageView) convertView
					.findViewById(R.id.image);
			tag = new ViewHolder(this);
			tag.titleView = titleView;
			tag.iconView = iconView;
			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}
		tag.titleView.setText(mItems.get(position).name);
		// The row's view id is set to the item's id, and is updated each time a reused row is
		// bound.
		convertView.setId(mItems.get(position).id);
		// Window type 1 only recolours the title, selected row versus white, and leaves the icon's
		// visibility as inflated.
		if (mWindowType == 1) {
			if (position == mSelectedPostion) {
				tag.titleView.setTextColor(NetDiskApplication.getInstance()
						.getResources()
						.getColor(R.color.file_category_selected_color));
			} else {
				tag.titleView.setTextColor(NetDiskApplication.getInstance()
						.getResources().getColor(R.color.white));
			}
		} else {
			if (mWindowType == 3 || mWindowType == 4) {
				tag.iconView.setVisibility(View.VISIBLE);
				tag.iconView.setImageResource(mItems.get(position).iconResId);
			} else {
				tag.iconView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
