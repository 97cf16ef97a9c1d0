/*
 * Keeps a file-pick screen in step with storage changes by browsing the current location again.
 * When external storage is not mounted, it also warns the user and disables the select and path
 * buttons.
 */
package com.baidu.netdisk.pickfile;

import android.os.Environment;

import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class FilePickStorageListener implements StorageStatusMonitor.StateChangeListener {
	
	final FilePickActivity activity;
	
	FilePickStorageListener(final FilePickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStorageMounted() {
		final String curDir = activity.mFileBrowser.getCurrentPath();
		// A mount refreshes the view only when the current path is inside secondary storage or at
		// the root list. The secondary case returns to that volume's top directory.
		if (activity.mDeviceStorageManager.isSecondaryStoragePath(curDir)) {
			activity.browseTo(activity.mDeviceStorageManager.getSecondaryStoragePath(), activity.curType);
		} else if (curDir.equals("/")) {
			activity.browseTo("/", activity.curType);
		}
		if (!Environment.getExternalStorageState().equals("mounted")) {
			ToastUtils.showToast(activity, R.string.sd_inval);
			activity.setSelectOKSelectPathBtnsEnable(false);
		}
	}

	@Override
	public void onStorageUnmounted() {
		final String curDir = activity.mFileBrowser.getCurrentPath();
		// An unmount mirrors this for the primary volume. Browsing inside it returns to its top
		// directory, and the root list is rebuilt so the volume set is current.
		if (activity.mDeviceStorageManager.isPrimaryStoragePath(curDir)) {
			activity.browseTo(activity.mDeviceStorageManager.getPrimaryStoragePath(), activity.curType);
		} else if (curDir.equals("/")) {
			activity.browseTo("/", activity.curType);
		}
		if (!Environment.getExternalStorageState().equals("mounted")) {
			ToastUtils.showToast(activity, R.string.sd_inval);
			activity.setSelectOKSelectPathBtnsEnable(false);
		}
	}

}
