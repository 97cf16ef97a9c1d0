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
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Takes a meta query result for serverPath, finds the entry whose path matches it exactly, saves
 * every returned entry, then opens by that entry's id. The presenter is held weakly: once it is
 * collected, the callback ends silently. This receiver does not check isDestroying().
 */
class OfflineResourcesPresenter$FileMetaResultReceiver extends
        ResultReceiver {

    /** 得到fsid */

    private WeakReference<OfflineResourcesPresenter> presenterRef;
    private String serverPath;

    public OfflineResourcesPresenter$FileMetaResultReceiver(Handler handler, OfflineResourcesPresenter presenter,
            String serverPath) {
        super(handler);
        presenterRef = new WeakReference<OfflineResourcesPresenter>(presenter);
        this.serverPath = serverPath;
    }

    @Override
    protected void onReceiveResult(int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        OfflineResourcesPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }
        NetdiskLog.i(OfflineResourcesPresenter.TAG, "FileMetaResultReceiver::onReceiveResult::resultCode " + resultCode);
        if (1 == resultCode) {
            final GetMetaResponse response = resultData
                    .getParcelable("com.baidu.netdisk.EXTRA_RESULT");
            // On success the response is read without a null check. Its info may be null, which is
            // handled in the else branch below.
            final File[] files = response.info;
            if (files != null) {
                String fsid = null;
                // The first exact path match wins. file.id becomes its decimal string, e.g. 12345
                // becomes "12345".
                for (File file : files) {
                    if (serverPath.equals(file.path)) {
                        fsid = String.valueOf(file.id);
                        break;
                    }
                }
                // Entries are saved even when no match is found, so local rows follow whatever the
                // server returned.
                presenter.runOnWorker(new FileMetaSaver(this, files, presenter, response));
                // No match leaves fsid null, and id 0 gives "0". Both are reported as a missing
                // file, matching the check in openFile.
                if (TextUtils.isEmpty(fsid) || fsid.equals("0")) {
                    NetdiskLog.i(OfflineResourcesPresenter.TAG,
                            "FileMetaResultReceiver::onReceiveResult::TextUtils.isEmpty(fsid) ");
                    presenter.view.stopProgress(4);
                    presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
                    return;
                }
                presenter.processOpen(serverPath, fsid);
                NetdiskLog
                        .i(OfflineResourcesPresenter.TAG,
                                "FileMetaResultReceiver::onReceiveResult::processOpen::mCurServerPath = "
                                        + serverPath + " fsid = " + fsid);
            } else {
                NetdiskLog.i(OfflineResourcesPresenter.TAG,
                        "FileMetaResultReceiver::onReceiveResult::files == null ");
                presenter.view.stopProgress(4);
                presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
            }
        } else {
            presenter.view.stopProgress(4);
            boolean isNetworkError = FileSystemServiceHelper
                    .hasNetworkError(resultData);
            if (isNetworkError) {
                presenter.view.showError(presenter.view.getContext().getResources()
                        .getString(R.string.network_exception_message));
            } else {
                presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
            }
        }
    }

    /**
     * Builds one insert per entry that has a non-empty path, then writes them all in one batch. A
     * failed batch is logged and not rethrown. operations is cleared only after a successful
     * batch, so after a failure it still holds the inserts.
     */
    final void applyFileMeta(Context context, GetMetaResponse result,
            FileSystemProviderHelper helper,
            ArrayList<ContentProviderOperation> operations) {
        try {
            for (File file : result.info) {
                if (!TextUtils.isEmpty(file.path)) {
                    ContentProviderOperation operation = helper
                            .buildInsertOperation(
                                    file.path,
                                    file.filename,
                                    PathUtils.toFileType(file.isDir),
                                    file.s3Handle,
                                    file.category,
                                    file.property,
                                    String.valueOf(file.id),
                                    file.serverCTime,
                                    file.serverMTime,
                                    file.localCTime,
                                    file.localMTime,
                                    file.md5,
                                    file.size,
                                    PathUtils.getParentPath(file.path), false);
                    operations.add(operation);
                }
            }
            flushOperations(context, operations);
        } catch (JSONException e) {
            NetdiskLog.e(OfflineResourcesPresenter.TAG, "", e);
        }
    }

    /**
     * Provider failures are rethrown as JSONException so that the single catch in applyFileMeta
     * handles them. Only the original message is carried over, not the cause.
     */
    private void flushOperations(Context context,
            ArrayList<ContentProviderOperation> operations)
            throws JSONException {
        // Flush provider operations.
        if (!operations.isEmpty()) {
            try {
                context.getContentResolver().applyBatch(
                        FileSystemContract.CONTENT_AUTHORITY, operations);
                operations.clear();
            } catch (RemoteException e) {
                NetdiskLog.e(OfflineResourcesPresenter.TAG, "flush", e);
                throw new JSONException(e.getMessage());
            } catch (OperationApplicationException e) {
                NetdiskLog.e(OfflineResourcesPresenter.TAG, "flush", e);
                throw new JSONException(e.getMessage());
            }
        }
    }

}
