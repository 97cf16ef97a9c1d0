/*
 * Builds the document list in the background from the paths the local file scanner already
 * collected, skipping paths whose files no longer exist. Each remaining file becomes a
 * PickedFileItem with a type icon. It is filed as marked or unmarked against the marked-path set
 * for EDocument. Items go to publishProgress in batches of 20, and a final batch, possibly empty,
 * is published at the end.
 */
package com.baidu.netdisk.pickfile;

import android.os.Environment;

import com.baidu.netdisk.mark.paths.MarkedPathStore;
import com.baidu.netdisk.provider.localfile.LocalFileScanner;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

public class DocumentLoadTask extends LoadBucketsTask<Void, ItemBatch> {

	DocumentLoadTask(final TaskCallback callback) {
		super(callback);
	}

	@Override
	protected Integer doInBackground(final Void... params) {
		return loadItems(params);
	}

	@Override
	protected Object clone() {
		return createCopy();
	}

	@Override
	protected Integer loadItems(final Void... params) {
		if (isCancelled()) {
			NetdiskLog.info("DocumentLoadTask", "cancelled");

			// Result codes here are 101 when cancelled before starting, 102 when external storage
			// is not mounted, and 100 after a full pass.
			return Integer.valueOf(101);
		}
		
		if (!Environment.getExternalStorageState().equals("mounted")) {
			return 102;
		}

		final List<String> paths = LocalFileScanner.getInstance().getFilePaths();
		ItemBatch batch = new ItemBatch();
		final HashSet<String> views = MarkedPathStore.getMarkedPaths(FileBrowser.FilterType.EDocument);
		for (ListIterator<String> iter = paths.listIterator(); iter.hasNext();) {
			String aPath = iter.next();
			NetdiskLog.verbose("DocumentLoadTask", "image path = " + aPath);

			final File file = new File(aPath);
			if (file == null || !file.exists()) {
				continue;
			}
		
			final PickedFileItem item = new PickedFileItem(file);
			item.setIconResId(FileTypeMapper.getIconResId(item.getName()));
			batch.addItem(item);
			
			if (views.contains(aPath)) {
			  batch.addMarkedItem(item);
			} else {
			  batch.addUnmarkedItem(item);
			}
			
			// With 45 existing files this publishes batches of 20 and 20, then the last 5 after
			// the loop.
			if (batch.getItemCount() >= 20) {
			  publishProgress(batch);
			  batch = new ItemBatch();
			}
		}
		publishProgress(batch);
		return Integer.valueOf(100);
	}


  @Override
  protected LoadBucketsTask<Void, ItemBatch> createCopy() {
    // The copy keeps the same callback, so a rerun reports to the same listener.
    return new DocumentLoadTask(callback);
  }

  

}
