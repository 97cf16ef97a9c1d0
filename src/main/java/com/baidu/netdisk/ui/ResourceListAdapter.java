/*
 * Binds resource rows from a cursor into list items with an icon, a title, a description and an
 * add/added control. newView inflates the row layout, and bindView fills it from the cursor's
 * current row by column name. The row view's tag holds the row's sid and the operate TextView's
 * tag holds its added flag, so a recycled row keeps its flag when rebound to the same sid. Each
 * bind attaches a click listener carrying a FavoriteResource copied from that row.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.model.resources.FavoriteResource;
import com.baidu.netdisk_ss.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ResourceListAdapter extends CursorAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "ResourceListAdapter";
	private final LayoutInflater mInflater;

	public ResourceListAdapter(Context context) {
		// Starts with no cursor and with auto-requery off, so the list stays empty until a cursor
		// is supplied.
		super(context, null, false);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ImageView resourceIcon = (ImageView) view
				.findViewById(R.id.resource_icon);
		displayImage(resourceIcon, cursor.getString(cursor
				.getColumnIndex("logo_url")));
		final TextView resourceName = (TextView) view
				.findViewById(R.id.resource_name);
		resourceName.setText(cursor.getString(cursor.getColumnIndex("title")));
		final TextView resourceDescription = (TextView) view
				.findViewById(R.id.resource_description);
		resourceDescription.setText(cursor.getString(cursor
				.getColumnIndex("description")));
		final TextView resourceOperate = (TextView) view
				.findViewById(R.id.resource_operate);
		/** 查看资源是否被添加过的逻辑开始 */
		boolean added;
		// For example, a row view last bound to sid 7 with a true tag stays added when rebound to
		// sid 7, even if parent_path is null. When it is rebound to sid 9, the tag is ignored and
		// a non-null parent_path decides.
		final String parentPath = cursor.getString(cursor
				.getColumnIndex("parent_path"));
		final int resourceSid = cursor.getInt(cursor.getColumnIndex("sid"));
		// A Boolean already in the tag takes precedence over parent_path, but only when the
		// recycled row view was last bound to the same sid.
		if (resourceOperate.getTag() instanceof Boolean
				&& Integer.valueOf(resourceSid).equals(view.getTag())) {
			added = (Boolean) resourceOperate.getTag();
		} else {
			if (parentPath != null) {
				added = true;
			} else {
				added = false;
			}
		}
		/** 查看资源是否被添加过的逻辑结束 */
		resourceOperate.setTag(added);
		// Both tags are rewritten on every bind, so the next bind of this recycled view can
		// compare sids.
		view.setTag(resourceSid);
		if (added) {
			resourceOperate.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_resource_added, 0, 0);
			resourceOperate.setText(R.string.resource_added);
		} else {
			resourceOperate.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.button_add_resource, 0, 0);
			resourceOperate.setText(R.string.resource_add);
		}
		// Built while the cursor is still on this row, so the listener holds this row's values
		// after the cursor moves on.
		final FavoriteResource favoriteResource = buildFavoriteResource(cursor);
		resourceOperate
				.setOnClickListener(new ResourceAddClickListener(this, favoriteResource));
	}

	private void displayImage(ImageView imageView, String icon) {
		// The default icon shows while loading and when the URI is empty, and both memory and disc
		// caching are on.
		final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.resource_icon_default)
				.showImageForEmptyUri(R.drawable.resource_icon_default).build();
		// The image loader keys its caches by the icon URL, so identical icons share one cache entry.
		ImageLoader.getInstance().displayImage(icon, imageView,
				displayImageOptions,
				new ResourceListImageLoadingListener(this, icon, imageView, displayImageOptions));
	}
	
	/**
	 * Reads every field from the cursor's current row, so it must be called before the cursor
	 * moves.
	 */
	private FavoriteResource buildFavoriteResource(Cursor cursor) {
		final FavoriteResource favoriteResource = new FavoriteResource();
		favoriteResource.category = cursor.getInt(cursor
				.getColumnIndex("category"));
		favoriteResource.description = cursor.getString(cursor
				.getColumnIndex("description"));
		favoriteResource.sid = cursor.getInt(cursor
				.getColumnIndex("sid"));
		favoriteResource.logoUrl = cursor.getString(cursor
				.getColumnIndex("logo_url"));
		favoriteResource.url = cursor.getString(cursor
				.getColumnIndex("url"));
		favoriteResource.originalUrl = cursor.getString(cursor
				.getColumnIndex("original_url"));
		favoriteResource.title = cursor.getString(cursor
				.getColumnIndex("title"));
		return favoriteResource;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated against the parent without attaching, so the row gets the parent's layout
		// params and the ListView adds it itself.
		return mInflater.inflate(R.layout.item_resource, parent, false);
	}

	
}
