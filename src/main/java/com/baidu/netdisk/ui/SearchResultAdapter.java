/*
 * Shows search results by inflating search_list_item rows and filling each with the file name and
 * a thumbnail or type icon. It is built with no cursor and autoRequery off, so rows appear only
 * once a cursor is set on it.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.imageloader.ThumbnailSizeType;
import com.baidu.netdisk_ss.R;

class SearchResultAdapter extends CursorAdapter {
		final SearchActivity activity;

        // 视图填充器
        private LayoutInflater inflater;

		public SearchResultAdapter(SearchActivity activity, Context context) {
            // 调用父类方法
            super(context, null, false);
        this.activity = activity;
            // 获取上下文的视图填充器
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // 填充出视图
            final View view = inflater.inflate(R.layout.search_list_item,
                    parent, false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Looks up the two views on every bind, since no view holder is used.
            TextView name = (TextView) view.findViewById(R.id.text1);
            ImageView fileTypeImage = (ImageView) view.findViewById(R.id.image1);

		// Columns are read by index: 3, 11 and 9 match the positions of "isdir", "file_name" and
		// "server_path" in FileColumnNames.columns.
		final boolean isDir = PathUtils.isDirectory(cursor
				.getInt(3));
		final String name_text = cursor.getString(11);
		name.setText(name_text);

		cursor.getString(12);
		final String cloudPath = cursor
				.getString(9);
		int resId = -1;

		// The icon depends on the name, the directory flag and the full path joined from cloudPath
		// and the name. It serves as the image handed to loadThumbnail together with the name and
		// server path.
		resId = PathUtils.getIconResId(name_text, isDir,
                PathUtils.resolvePath(cloudPath, name_text), 0);
        // 加载文件缩略图
			NetDiskUtils
					.loadThumbnail(
					name_text,
					cursor.getString(9),
					ThumbnailSizeType.LIST_THUMBNAIL_SIZE,
					fileTypeImage, resId);
        }

}
