/*
 * Runs after a successful download, on the thread started from TransferTask.updateState. It asks
 * the media scanner to index the file. It then writes the file's remote path, parent folder,
 * resolved local path and modification time into the local file database for the current account.
 */
package com.baidu.netdisk.task;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;

/**
 * 下载完成后扫描本地文件，并更新本地缓存数据库中该文件的信息
 */
class LocalFileChangeUpdater implements Runnable {
    
    final TransferTask transferTask;

	LocalFileChangeUpdater(TransferTask transferTask) {
		this.transferTask = transferTask;
	}

	@Override
	public void run() {
		// The scan uses the raw localPath, while the database update below uses the resolved path
		// and that path's parent folder.
		transferTask.scanFile(
				NetDiskApplication.getInstance(), transferTask.localPath);

		String path = PathUtils.getParentPath(transferTask.getLocalFilePath());

		NetdiskLog.v("TransferTask",
				"isFileChanged mRemoteUrl = " +transferTask.remotePath
						+ "getLocalFilePath() = " + transferTask.getLocalFilePath()
						+ "getFile().lastModified() = " + transferTask.getLocalFile().lastModified()
						);
		try {
			FileSystemProviderHelper helper = new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
			helper.updateLocalFileInfo(NetDiskApplication.instance,
					transferTask.remotePath,
					path,
					transferTask.getLocalFilePath(),
					transferTask.getLocalFile().lastModified()
					);
		} catch (RemoteException e) {
			// Provider failures are only logged and nothing is retried.
			NetdiskLog.e("TransferTask", "setTaskState",  e);
		} catch (OperationApplicationException e) {
			NetdiskLog.e("TransferTask", "setTaskState",  e);
		}
	}
}
