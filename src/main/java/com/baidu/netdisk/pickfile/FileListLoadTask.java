/*
 * Lists one directory on a background thread and reports to a Handler by message: 0 with the item
 * list on success, 2 on error, 1 on cancellation and 3 when no path was given. startLoad is the
 * entry point. A path of "/" lists the ready storage volumes, and any other path runs the task on
 * that directory. The scan splits children into folders and files, sorts each group, and joins
 * them with folders first. fileItems holds the shared result; it is replaced on each load and sent
 * as the payload of the success message.
 */
package com.baidu.netdisk.pickfile;

import android.os.AsyncTask;
import android.os.Handler;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.storage.DeviceStorageManager;
import com.baidu.netdisk_ss.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileListLoadTask extends AsyncTask< File , Void , Integer > {
	protected Handler handler;
	protected FileBrowser.FilterType filterType;
	protected ArrayList<FileItem> fileItems;
	protected boolean loaded;

	private DeviceStorageManager storageManager;

	public FileListLoadTask(Handler localHandler, DeviceStorageManager manager) {
		this.filterType = FileBrowser.FilterType.EAllFiles;
		this.fileItems = new ArrayList();
		this.loaded = false;
		this.handler = localHandler;
		storageManager = manager;
	}

	public void startLoad(String path, FileBrowser.FilterType filterType) {
		// A null or empty path sends both an error and a storage-unavailable message, so the
		// receiver gets two messages for one call.
		if ((path == null) || (path.equals(""))) {
			NetdiskLog.verbose("Logic", "file path is not valid");
			notifyError();
			notifyStorageUnavailable();
			
		} else {
			this.filterType = filterType;
			NetdiskLog.verbose("Logic", "file path = " + path);
			if (path.equals("/"))
				loadStorageRoots();
			else
				execute(new File[]{
					new File(path)
				});
		}
	}

	protected void sortItems( ArrayList<FileItem> items) {
		// Image lists use their own comparator. Other types are sorted by name only when the
		// application default value is 1; otherwise they keep listing order.
		if (filterType == FileBrowser.FilterType.EImage) {
			Collections.sort(items, new ImageItemComparator());
		} else {
			switch (((NetDiskApplication)NetDiskApplication.getInstance()).getDefaultValue()) {
			case 1:
				Collections.sort(items, new FileItemComparator());
			}
		}
	}

	public boolean cancelTask(boolean mayInterruptIfRunning) {
		return cancel(mayInterruptIfRunning);
        
	}

	private void loadStorageRoots() {
		// Capacity 3 is enough for the at most two volumes added below; each one is added only
		// when it exists and is ready.
		fileItems = new ArrayList<FileItem>(3);
		if ((storageManager.hasPrimaryStorage()) && (storageManager.isPrimaryStorageReady())) {
			FileItem item = new FileItem(storageManager.getPrimaryStoragePath(), storageManager.getPrimaryStorageDir().getName());
			item.setIconResId(R.drawable.icon_list_sdcard);
			fileItems.add(item);
		}
		if ((storageManager.hasSecondaryStorage()) && (storageManager.isSecondaryStorageReady())) {
			FileItem item = new FileItem(storageManager.getSecondaryStoragePath(), storageManager.getSecondaryStorageDir().getName());
			item.setIconResId(R.drawable.icon_list_sdcard);
			fileItems.add(item);
		}
		// With no volume, success is sent with the empty list. With more than one, the volume list
		// itself is sent as the result.
		if (fileItems.isEmpty()) {
			NetdiskLog.error("Logic", "No storage, should never be here!");
			notifySuccess();
		} else if (1 == fileItems.size()) {
			// A single ready volume is opened directly instead of being shown as a list. The
			// primary is checked first, so the path chosen matches the one added above.
			File file = null;
			if ((storageManager.hasPrimaryStorage()) && (storageManager.isPrimaryStorageReady())) {
				file = new File(storageManager.getPrimaryStoragePath());
			} else if (storageManager.hasSecondaryStorage()) {
				file = new File(storageManager.getSecondaryStoragePath());
			} else {
				NetdiskLog.error("Logic", "No storage, should never be here!");
			}

			// 只有一个存储时直接浏览其中的目录
			execute( new File[]{file});
		} else {
			notifySuccess();
		}
	}

	protected Integer scanDirectory(File... files) {
		long timeCost = System.currentTimeMillis();
		if (isCancelled()) {
			NetdiskLog.verbose("Logic", "cancelled");
			return 1;
		}

		// Only the first argument is scanned. A null or empty argument array, or a regular file,
		// returns 2. A missing path is not a file, so it passes; listFiles then returns null and
		// the scan succeeds with an empty list.
		if ((files != null) && (files.length != 0) && (!files[0].isFile())) {
			fileItems = new ArrayList<FileItem>();
			ArrayList<FileItem> dirItems = new ArrayList<FileItem>(10);
			ArrayList<FileItem> fileItemList = new ArrayList<FileItem>(10);

			File[] list = files[0].listFiles();
			if (list != null) {
				int count = list.length;
				for (int i = 0; i < count; i++) {
					File file = list[i];
					// Cancellation is checked for each child, so a large directory can stop early;
					// returning 1 leaves fileItems as the fresh empty list.
					if (isCancelled()) {
						NetdiskLog.verbose("Logic", "cancelled");
						return 1;
					}
					if (!(file.isHidden())) {
					  collectFile(file, dirItems, fileItemList);
					}
				}
			}

			sortItems(dirItems);
			sortItems(fileItemList);
			// Folders come before files, each group sorted on its own. For example, [b/, a.txt,
			// a/] becomes [a/, b/, a.txt] when name sorting is on.
			dirItems.ensureCapacity(dirItems.size() + fileItemList.size());
			dirItems.addAll(fileItemList);
			fileItems = dirItems;

			timeCost = System.currentTimeMillis() - timeCost;
			NetdiskLog.verbose("Logic", "doInBackground timecost = " + timeCost);

			return 0;
		}
		NetdiskLog.verbose("Logic", "aTargetDirs is not valid");
		return 2;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Integer result) {
		dispatchResult(result);
	}

	protected void dispatchResult(Integer result) {
		// Only 0 and 2 send a message here. A cancelled task never reaches onPostExecute, so 1 is
		// reported by onCancelled instead.
		switch (result) {
		case 0:
			notifySuccess();
			break;

		case 2:
			notifyError();
		}
	}

	@Override
	protected void onCancelled() {
		// AsyncTask runs this on the main thread in place of onPostExecute once the task has been
		// cancelled.
		handler.obtainMessage(1).sendToTarget();
	}

	protected void notifySuccess() {
		handler.obtainMessage(0, fileItems).sendToTarget();
	}

	protected void notifyError() {
		handler.obtainMessage(2).sendToTarget();
	}

	@Override
	protected Integer doInBackground( File... params ) {
		return scanDirectory( params );
	}

	protected void collectFile(File file,  ArrayList<FileItem> dirItems,  ArrayList<FileItem> filesItems) {
		if (file == null) {
			return;
		}
		FileItem item = new FileItem(file);
		// Under EDirectory plain files are dropped. Any other filter type, EImage included,
		// collects nothing in this method.
		switch (filterType) {
		case EAllFiles:
			if (item.getFileType() == FileItem.FileType.EDirectory) {
				item.setIconResId(R.drawable.icon_list_folder);
				dirItems.add(item);
			} else {
				item.setIconResId(FileTypeMapper.getIconResId(item.getName()));
				filesItems.add(item);
			}
			break;

		case EDirectory:
			if (item.getFileType() == FileItem.FileType.EDirectory) {
				item.setIconResId(R.drawable.icon_list_folder);
				dirItems.add(item);
			}
			break;
			
		default:
			break;
		}
	}

	

	protected void notifyStorageUnavailable() {
		handler.obtainMessage(3).sendToTarget();
	}
}
