/*
 * Lists image albums from the media store in the background. One query groups images by bucket
 * with a count; each bucket then gets a second query for its four most recently modified paths. A
 * bucket is kept only if the newest of those paths resolves to an existing file. Results are
 * published as PathInfo lists in chunks of 20, plus any non-empty remainder. Returns 100 on
 * success, 101 on cancellation or any query failure, and 102 when external storage is not mounted.
 */
package com.baidu.netdisk.pickfile;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  按相册分组加载图片文件夹列表
 *
 */
public class ImageFolderListTask extends LoadBucketsTask<Void, List<PathInfo>> {

	/**
	 * Each name's index in this array is its sort rank. Names match without regard to case, and
	 * any other bucket ranks after all of them.
	 */
	private static final String[] BUCKET_NAMES = new String[] {"camera", "screenshots", "QQ_Images", "weibo_filter", "save","MTXX","BaiduNetdisk"};
	
	// put all the special buckets at the top.
	private static final String orderBy;

	static {
		// Builds a sort clause of the form CASE WHEN bucket_display_name='camera' COLLATE NOCASE
		// THEN 0 ... ELSE 7 END,bucket_display_name. Listed buckets come first in array order, and
		// the rest follow sorted by display name.
		final StringBuilder builder = new StringBuilder();
		builder.append("CASE ");

		for (int i = 0; i < BUCKET_NAMES.length; i++) {
			builder.append(" WHEN ");
			builder.append("bucket_display_name");// ImageColumns.BUCKET_DISPLAY_NAME
			builder.append("='");
			builder.append(BUCKET_NAMES[i]);
			builder.append("' COLLATE NOCASE");
			builder.append(" THEN ");
			builder.append(i);
		}

		builder.append(" ELSE ");
		builder.append(BUCKET_NAMES.length);
		builder.append(" END,");

		builder.append("bucket_display_name");//ImageColumns.BUCKET_DISPLAY_NAME
		orderBy = builder.toString();
	}


	/**
	 * The selection closes its own parenthesis to append GROUP BY bucket_id. This gives one row
	 * per album only when the provider places the selection inside parentheses in its WHERE
	 * clause.
	 */
	private static final String GROUP_BY = "0=0" + ") group by (" + "bucket_id";

	ImageFolderListTask(final TaskCallback callback) {
		super(callback);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return loadItems(params);
	}

	@Override
	protected Object clone() {
		return createCopy();
	}

	@Override
	protected Integer loadItems(Void... params) {
		if (isCancelled()) {
			NetdiskLog.verbose("ImageFolderListFileTask", "cancelled");

			return Integer.valueOf(101);
		}
		
		if (!Environment.getExternalStorageState().equals("mounted")) {
			return 102;
		}

		List<PathInfo> selectedBuckets = new ArrayList<PathInfo>();
		Cursor cursor = null;
		final ContentResolver resolver = NetDiskApplication.getInstance()
				.getContentResolver();
		final String[] BUCKET_PROJECTION = new String[] {
				"bucket_display_name", "bucket_id",
				"COUNT(_data) AS count" };
		final Uri bucketUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
		
		
		try {
			final String sortOrder = orderBy;
			NetdiskLog.verbose("ImageFolderListFileTask", "orderBy :" + sortOrder);
			cursor = resolver.query(bucketUri, BUCKET_PROJECTION, GROUP_BY,
					null, sortOrder);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					if (isCancelled()) {
						NetdiskLog.verbose("ImageFolderListFileTask", "cancelled");

						return Integer.valueOf(101);
					}
					final int count = cursor.getInt(cursor
							.getColumnIndexOrThrow("count"));
					final String bucketDisplayName = cursor.getString(cursor
							.getColumnIndexOrThrow("bucket_display_name"));
					final String bucketId = cursor.getString(cursor
							.getColumnIndexOrThrow("bucket_id"));
					
					NetdiskLog.verbose("ImageFolderListFileTask", "bucket name = "+bucketDisplayName+" COUNT = "+count);

					final PathInfo info;
					final List<String> paths = new ArrayList<String>();
					Cursor pathCursor = null;
					try {
						// LIMIT inside the sort order caps each bucket's path query at its four
						// newest images by modification time.
						final String itemOrder = "date_modified"+" DESC LIMIT 4";
						
						pathCursor = resolver.query(bucketUri,
								new String[] { MediaStore.Images.Media.DATA },
								"bucket_id =?",
								new String[] { bucketId }, itemOrder);
						NetdiskLog.verbose("ImageFolderListFileTask", "item path count= "+pathCursor.getCount());
						while (pathCursor.moveToNext()) {
							final String path = pathCursor.getString(pathCursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							NetdiskLog.verbose("ImageFolderListFileTask", "item path = "+path);
							paths.add(path);
						}
					} catch (Exception ex) {
						// A failure in any bucket's path query ends the whole load with 101.
						// Closing and nulling the cursor here lets the finally block skip a second
						// close.
						NetdiskLog.warn("ImageFolderListFileTask", ex.getMessage(), ex);

						if (pathCursor != null) {
							pathCursor.close();
							pathCursor = null;
						}

						return Integer.valueOf(101);
					} finally {
						if (pathCursor != null) {
							pathCursor.close();
							pathCursor = null;
						}
					}
					// Only the newest path is tested. The cursor must be advanced before continue,
					// or the loop would revisit the same row forever.
					if (!new File(PathUtils.resolvePath(paths.get(0))).exists()) {
						cursor.moveToNext();

						continue;
					}
					info = new PathInfo(count, bucketDisplayName, bucketId,
							paths);
					selectedBuckets.add(info);

					// With 45 kept buckets this publishes 20 and 20, then 5 after the loop.
					// Nothing extra is published when the total is a multiple of 20 or zero.
					if (selectedBuckets.size() >= 20) {
						publishProgress(selectedBuckets);
						selectedBuckets = new ArrayList<PathInfo>();
					}
					cursor.moveToNext();
				}
				if (selectedBuckets.size() > 0) {
					publishProgress(selectedBuckets);
				}
			}
		} catch (final Exception ex) {
			NetdiskLog.warn("ImageFolderListFileTask", ex.getMessage(), ex);
			return Integer.valueOf(101);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return Integer.valueOf(100);

	}

	@Override
	protected LoadBucketsTask<Void, List<PathInfo>> createCopy() {
		// Returns a fresh task with the same callback, since a finished AsyncTask cannot run
		// again.
		return new ImageFolderListTask(callback);
	}
}
