/*
 * Base for loading media items from a cursor a subclass supplies: createCursor makes the query and
 * getPathFromCursor reads a file path from the current row. Each path whose file still exists
 * becomes a PickedFileItem with an icon. It is sorted into marked or unmarked against the marked
 * paths for filterType, and items are published in batches of 20. Returns 101 when cancelled, 102
 * when storage is not mounted and 100 otherwise.
 */
package com.baidu.netdisk.pickfile;

import android.database.Cursor;
import android.os.Environment;

import com.baidu.netdisk.mark.paths.MarkedPathStore;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.File;
import java.util.HashSet;

public abstract class ImageLoadTask extends LoadBucketsTask<Void, ItemBatch> {
  
	/**
	 * Chooses which marked-path set is read; it stays null unless a subclass assigns it.
	 */
	protected FileBrowser.FilterType filterType;
   
	ImageLoadTask(final TaskCallback taskCallback) {
	    super(taskCallback);
	}

  @Override
  protected Integer doInBackground(Void... params) {
    return loadItems(params);
  }
	
  @Override
  protected Integer loadItems(Void... params) {
    if (isCancelled()) {
      NetdiskLog.info("ImageLoadTask", "cancelled");

      return Integer.valueOf(101);
    }
    
    if (!Environment.getExternalStorageState().equals("mounted")) {
      return 102;
    }

    ItemBatch batch = new ItemBatch();
    Cursor cursor = null;
    
    final HashSet<String> views = MarkedPathStore.getMarkedPaths(filterType);
    try {
      cursor = createCursor();
      if (cursor != null && cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
          if (isCancelled()) {
            NetdiskLog.info("ImageLoadTask", "cancelled");
            return Integer.valueOf(101);
          }
          final String aPath = getPathFromCursor(cursor);
          NetdiskLog.verbose("ImageLoadTask", "image path = " + aPath);
          // A row whose file is gone is skipped. The explicit moveToNext before continue keeps the
          // loop from spinning on one row.
          final File file = new File(aPath);
          if (file == null || !file.exists()) {
            cursor.moveToNext();
            continue;
          }
          PickedFileItem item = new PickedFileItem(file);
          item.setIconResId(FileTypeMapper.getIconResId(item.getName()));
          batch.addItem(item);

          if (views.contains(aPath)) {
            batch.addMarkedItem(item);
          } else {
            batch.addUnmarkedItem(item);
          }
          
          if (batch.getItemCount() >= 20) {
            publishProgress(batch);
            batch = new ItemBatch();
          } 
          
          cursor.moveToNext();
        }
        // The last batch is published even when empty, but only if the cursor had rows. A null or
        // empty cursor publishes nothing and still returns 100.
        publishProgress(batch);
      }


    } finally {
      if (cursor != null) {
        cursor.close();
        cursor = null;
      }
    }
    return Integer.valueOf(100);
  }
  
  protected abstract Cursor createCursor();
  protected abstract String getPathFromCursor(final Cursor cursor);
  
}
