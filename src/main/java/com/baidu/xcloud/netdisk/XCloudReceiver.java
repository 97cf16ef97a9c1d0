/*
 * Receives xcloud broadcasts, makes sure a netdisk account is logged in, then routes upload and
 * download actions. When not logged in, it tries to import a uid and BDUSS from a BaiduPCSClient
 * bundle, and it stops if there is still no login. Upload intents carry a cloud directory and a
 * list of Uris for XCloudManager.uploadFiles. Download intents carry a local directory and Bundles
 * with remote paths, each turned into a DownloadTask that saves the remote file's name under the
 * local directory.
 */
package com.baidu.xcloud.netdisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.pcs.BaiduPCSClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播接收器：xcloud和云盘交互的入口
 */
public class XCloudReceiver extends BroadcastReceiver {

    /**
     * Set on every onReceive and passed on by the handlers in place of their own context
     * parameter; within one call both are the same object.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent == null) {
            NetdiskLog.debug("NetDiskReceiver", "onReceive: intent is null");
            return;
        }

        // A non-null bundle from BaiduPCSClient supplies the userid and BDUSS copied into
        // AccountUtils before the account id is ensured.
        if (!AccountUtils.getInstance().isLogin()) {
            BaiduPCSClient baidupcs = new BaiduPCSClient();
            if (baidupcs.b()) {
                NetdiskLog.debug("NetDiskReceiver", "onReceive: account is not login ");
                Bundle bundle = baidupcs.c();
                if (bundle != null) {
                    AccountUtils.getInstance().setUid(bundle.getString("userid"));
                    AccountUtils.getInstance().setBduss(bundle.getString("BDUSS"));
                    AccountUtils.getInstance().ensureAccountId(context);
                }
            }
        }

        // Checked again because the import above may not have run or may not have produced a
        // login.
        if (!AccountUtils.getInstance().isLogin()) {
            NetdiskLog.debug("NetDiskReceiver", "onReceive: account is not login ");
            return;
        }

        NetdiskLog.debug("NetDiskReceiver", "onReceive: account is login ");
        if ("com.baidu.xcloud.netdisk.ACTION_UPLOAD_FILES".equals(intent.getAction())) {
            handleUpload(context, intent);
        } else if ("com.baidu.xcloud.netdisk.ACITON_DOWNLOAD_FILES".equals(intent.getAction())) {
            handleDownload(context, intent);
        }
    }

	/** 处理上传相关操作。 */
	private void handleUpload(Context context, Intent intent) {
		// 获取上传到云盘的相对路径。
		String uploaddir = intent.getStringExtra("uploaddir");
		if (TextUtils.isEmpty(uploaddir)) {
			NetdiskLog.error("NetDiskReceiver", "doUpload: uploaddir is null");
			return;
		}
		// The cloud directory is made absolute: "docs" becomes "/docs".
		if (!uploaddir.startsWith("/")) {
			uploaddir = "/" + uploaddir;
		}
		// 获取上传文件列表。
		ArrayList<Uri> uploadFiles = intent.getParcelableArrayListExtra("uploadfiles");
		// A missing or empty file list aborts the whole upload request.
		if (uploadFiles == null || uploadFiles.isEmpty()) {
			NetdiskLog.error("NetDiskReceiver", "doUpload: uploadfiles is null");
			return;
		}

		NetdiskLog.debug("NetDiskReceiver", "doUpload: uploadFiles size is " + uploadFiles.size() + ", destDir="
				+ uploaddir + ":" + uploaddir.length());

		XCloudManager.uploadFiles(this.context, uploadFiles, uploaddir);
	}

	/** 处理下载相关操作。 */
	@SuppressWarnings("unchecked")
	private void handleDownload(Context context, Intent intent) {
		// 获取下载的本地位置绝对路径。
		final String downloaddir = intent.getStringExtra("downloaddir");
		if (TextUtils.isEmpty(downloaddir)) {
			NetdiskLog.error("NetDiskReceiver", "doDownload: downloaddir is null");
			return;
		} else {
			NetdiskLog.debug("NetDiskReceiver", "doDownload: downloadDir:" + downloaddir);
		}
		// 获取下载列表。
		final ArrayList<Bundle> downloadfiles = (ArrayList<Bundle>) intent
				.getSerializableExtra("downloadfiles");
		if (downloadfiles == null || downloadfiles.isEmpty()) {
			NetdiskLog.error("NetDiskReceiver", "doDownload: downloadfiles is null");
			return;
		}
		List<TransferTask> list = new ArrayList<TransferTask>();
		// Entries with an empty path are skipped one by one; the rest of the list is still
		// processed.
		for (Bundle bundle : downloadfiles) {
			// 获取下载的云盘中的相对路径
			String remotepath = bundle.getString("path");
			if (TextUtils.isEmpty(remotepath)) {
				NetdiskLog.error("NetDiskReceiver", "doDownload: remotepath is null");
				continue;
			}

			if (!remotepath.startsWith("/")) {
				remotepath = "/" + remotepath;
			}
			NetdiskLog.debug("NetDiskReceiver", "doDownload: remotepath" + remotepath);

			// 解析remotepath，以及本地filepath
			int position = remotepath.lastIndexOf("/");
			String filepath;
			if (-1 == position) {
				filepath = downloaddir + "/" + remotepath;
			} else {
				filepath = downloaddir + remotepath.substring(position);
			}
			DownloadTask task = new DownloadTask(filepath, remotepath, 0L);
			task.setFileChanged(true);
			task.fileSize = 0;
			list.add(task);
		}
		XCloudManager.downloadFiles(this.context, list, downloaddir);
	}
}
