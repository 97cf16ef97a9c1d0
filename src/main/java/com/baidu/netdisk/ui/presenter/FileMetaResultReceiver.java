/*
 * Resolves a server path to its file id after a metadata request, then opens the file or reports
 * it missing. On result code 1 it scans the returned files for the entry whose path equals
 * serverPath. It schedules a background SaveFileMetaRunnable for the whole response. It then calls
 * processOpen with the found id, or stops progress slot 4 and shows an error. saveFileMeta turns
 * each file into an insert operation, and applyBatch submits them through the content resolver.
 * The operations list belongs to the caller and is cleared only after a successful batch.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.provider.BackupTaskProvider;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.service.FileMetaService;
import com.baidu.netdisk.util.FileCompareUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

class FileMetaResultReceiver extends ResultReceiver {
    private String serverPath;
    /**
     * Held weakly so a pending request does not keep the presenter reachable; once it is
     * collected, results are ignored.
     */
    private WeakReference<OfflineResourcesPresenter> presenterRef;

    public FileMetaResultReceiver(Handler handler, OfflineResourcesPresenter presenter, String serverPath) {
        super(handler);
        this.presenterRef = new WeakReference<OfflineResourcesPresenter>(presenter);
        this.serverPath = serverPath;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        OfflineResourcesPresenter presenter = presenterRef.get();

        if (presenter == null)
            return;

        NetdiskLog.debug("OfflineResourcesPresenter", "FileMetaResultReceiver::onReceiveResult::resultCode " + resultCode);
        if (1 == resultCode) {
            GetMetaResponse response = resultData.getParcelable("com.baidu.netdisk.EXTRA_RESULT");
            File[] files = response.info;
            if (files != null) {
                String fsid = null;
                for (File file : files) {
                    // The first file whose path matches wins; entries with a null path simply do
                    // not match.
                    if (serverPath.equals(file.path)) {
                        fsid = String.valueOf(file.id);
                        break;
                    }
                }
                // The save is scheduled for all returned files before the match is checked, so
                // metadata is stored even when opening fails.
                presenter.runInBackground(new SaveFileMetaRunnable(this, files, presenter, response));

                // An id of 0 counts as not found. For example, a matching entry with id 0 gives
                // "0", which takes the error branch.
                if (!TextUtils.isEmpty(fsid) && !fsid.equals("0")) {
                    presenter.processOpen(serverPath, fsid);
                    NetdiskLog.debug("OfflineResourcesPresenter", "FileMetaResultReceiver::onReceiveResult::processOpen::mCurServerPath = " +
                                          serverPath + " fsid = " + fsid);
                } else {
                    NetdiskLog.debug("OfflineResourcesPresenter", "FileMetaResultReceiver::onReceiveResult::TextUtils.isEmpty(fsid) ");
                    presenter.view.stopProgress(4);
                    presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
                }
            } else {
                NetdiskLog.debug("OfflineResourcesPresenter", "FileMetaResultReceiver::onReceiveResult::files == null ");
                presenter.view.stopProgress(4);
                presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
            }
        } else {
            presenter.view.stopProgress(4);

            if (FileMetaService.isNetworkError(resultData))
                presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.network_exception_message));
            else
                presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
        }
    }

    /**
     * Skips entries with an empty path and derives each parent path from the file path. Batch
     * failures arrive here as JSONException and are logged, not thrown further.
     */
    final void saveFileMeta(Context context, final GetMetaResponse response, BackupTaskProvider backupTaskProvider,
                       ArrayList<ContentProviderOperation> operations) {
        for (File file: response.info) {
            if (TextUtils.isEmpty(file.path))
                continue;

            operations.add(backupTaskProvider.buildInsertOperation(file.path, file.filename,
                    FileCompareUtils.isDirectory(file.isDir), file.s3Handle, file.category,
                    file.property, String.valueOf(file.id), file.serverCTime,
                    file.serverMTime, file.localCTime, file.localMTime, file.md5,
                    file.size, FileCompareUtils.getParentPath(file.path), false));
        }

        try {
            this.applyBatch(context, operations);
        } catch (JSONException e) {
            NetdiskLog.error("OfflineResourcesPresenter", "", e);
        }

    }

    /**
     * Does nothing for an empty list. Both RemoteException and OperationApplicationException are
     * logged and rethrown as JSONException with the same message. On failure the list keeps its
     * operations.
     */
    private void applyBatch(Context context, ArrayList<ContentProviderOperation> operations) throws JSONException {
        if (!operations.isEmpty()) {
            try {
                context.getContentResolver().applyBatch(FileSystemContract.CONTENT_AUTHORITY,
                        operations);
                operations.clear();
            } catch (RemoteException e) {
                NetdiskLog.error("OfflineResourcesPresenter", "flush", e);
                throw new JSONException(e.getMessage());
            } catch (OperationApplicationException e) {
                NetdiskLog.error("OfflineResourcesPresenter", "flush", e);
                throw new JSONException(e.getMessage());
            }
        }
    }
}
