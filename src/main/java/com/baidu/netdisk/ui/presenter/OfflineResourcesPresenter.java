/*
 * Drives the offline-download task screen. It turns user actions (refresh progress, list, cancel,
 * delete, clear completed, open a finished file) into FileSystemServiceHelper requests and routes
 * each result back to the IRefreshDataView as paired startProgress/stopProgress calls plus success
 * or error messages. Each request carries a nested ResultReceiver bound to a Handler on the
 * calling thread, so results arrive on that thread, and most receivers drop results once the view
 * is destroying. Opening a file fills in what is missing: a task query yields the save path,
 * getMetaOpen starts a loader for that path, and processOpen starts the loader for a known fsid.
 * Follow-up work such as CancelledTaskCleaner or FileMetaSaver runs on one lazily created worker
 * thread, and release() tears down that worker and both loaders.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;
import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.plugin.videoplayer.InstallVideoPlayerPluginActivity;
import com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.provider.resources.OfflineResourceUri;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.view.IRefreshDataView;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 *
 * 离线下载列表相关操作处理类
 *
 */
public class OfflineResourcesPresenter {

    static final String TAG = "OfflineResourcesPresenter";
    /**
     * Two distinct loader ids let release() destroy each one. getMetaOpen and the image branch of
     * processOpen both use SERVER_URL_LOADER_ID.
     */
    static final int OPEN_FILE_LOADER_ID = 0x6f;
    static final int SERVER_URL_LOADER_ID = 0x70;
    DeleteRestTaskReceiver deleteReceiver;
    LoaderManager loaderManager;
    /**
     * Built once with the bduss that is current at construction. queryDownloadingIds reads task
     * ids through it.
     */
    ResourcesProviderHelper resourcesHelper = new ResourcesProviderHelper(AccountUtils.getInstance().getBduss());
    Handler handler;

    IRefreshDataView<Cursor> view;

    /**
     * Null until runOnWorker first needs it, and replaced by runOnWorker after a shutdown.
     */
    private ExecutorService executor;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread for
     * the delete receiver created here.
     */
    public OfflineResourcesPresenter(IRefreshDataView<Cursor> view, LoaderManager loaderManager) {
        this.view = view;
        this.loaderManager = loaderManager;
        deleteReceiver = new DeleteRestTaskReceiver(new Handler(), this);
        handler = new PresenterHandler(this);
    }

    /**
     * Stops the worker first. shutdownNow interrupts a running task and drops queued ones. It then
     * destroys both loaders so their callbacks stop reaching this presenter.
     */
    public void release() {
        shutdownWorker();
        loaderManager.destroyLoader(OPEN_FILE_LOADER_ID);
        loaderManager.destroyLoader(SERVER_URL_LOADER_ID);
    }

    public void clearCompletedTasks() {
        // Connectivity is checked before ClearCompletedTasksTask starts. When offline, only the
        // network error is shown and no request is sent.
        if (NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance())) {
            new ClearCompletedTasksTask(this).execute(1);
        } else {
            view.showError(view.getContext().getString(R.string.network_exception_message));
        }
    }

    /**
     * Resolves whatever the file is still missing before it can be opened. Every failure branch in
     * OfflineFileInfoResultReceiver and FileMetaResultReceiver calls stopProgress(4) to end the
     * progress started here.
     */
    public void openFile(String taskId, String serverPath, String fsid) {
        NetdiskLog.i(TAG, "openFile taskId = " + taskId + " serverPath = "
                + serverPath + " fsid = " + fsid);
        view.startProgress(4);
        // An fsid of "0" counts as missing. Example: openFile("t1", "", "0") goes to
        // getOfflineFileInfo("t1"), openFile("t1", "/a.mp4", null) goes to getMetaOpen("/a.mp4"),
        // and openFile("t1", "/a.mp4", "42") goes straight to processOpen.
        if (TextUtils.isEmpty(fsid) || fsid.equals("0")) {
            if (TextUtils.isEmpty(serverPath)) {
                NetdiskLog.i(TAG, "openFile::getOfflineFileInfo(taskId)");
                getOfflineFileInfo(taskId);
            } else {
                NetdiskLog.i(TAG, "openFile::getMetaOpen(serverPath)");
                getMetaOpen(serverPath);
            }
        } else {
                NetdiskLog.i(TAG, "openFile::processOpen(serverPath, fsid) ");
            processOpen(serverPath, fsid);
        }
    }

    /**
     * Starts the server-url loader over the offline resource uri for the current bduss, and
     * ServerUrlLoaderCallbacks receives serverPath. initLoader reuses an existing loader with the
     * same id instead of creating a new one.
     */
    void getMetaOpen(String serverPath) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.baidu.netdisk.EXTRA_URI", OfflineResourceUri.buildUri(AccountUtils.getInstance().getBduss()));
        loaderManager.initLoader(SERVER_URL_LOADER_ID, bundle, new ServerUrlLoaderCallbacks(this, serverPath));
    }

    /**
     * serverPath only selects the branch, and fsid is what the callbacks receive. Images use the
     * offline resource uri with CompletedFsidLoaderCallbacks. Any other type reads the cloud file
     * uri under OPEN_FILE_LOADER_ID with OpenFileLoaderCallback.
     */
    void processOpen(String serverPath, String fsid) {
        if (NetDiskUtils.isImageFile(serverPath)) {
            NetdiskLog.i(TAG, "processOpen::NetDiskUtils.isImage(serverPath)");
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.baidu.netdisk.EXTRA_URI", OfflineResourceUri.buildUri(AccountUtils.getInstance().getBduss()));
            loaderManager.initLoader(SERVER_URL_LOADER_ID, bundle,
                    new CompletedFsidLoaderCallbacks(this, fsid));
        } else {
            NetdiskLog.i(TAG, "processOpen::!NetDiskUtils.isImage(serverPath)");
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.baidu.netdisk.EXTRA_URI", CloudUris.buildUri(AccountUtils.getInstance().getBduss()));
            loaderManager.initLoader(OPEN_FILE_LOADER_ID, bundle, new OpenFileLoaderCallback(this, fsid));
        }
    }

    private void startVideoPlayer(String path, Context context) {
        // The built-in player activity takes a list, so the single path is wrapped in a
        // one-element list.
        ArrayList<String> pathlist = new ArrayList<String>(1);
        pathlist.add(path);
        VideoPlayerActivity.startVideoPlayerActivity(context, pathlist, null, 4);
    }

    /**
     * Returns false in only one case: storage is not ready and the install-guide key is already
     * stored. Every other branch returns true after stopping progress 4. From there it starts the
     * plugin with a cloud uri, shows the invalid-plugin toast when the plugin is installed but
     * offline, falls back to the built-in player, or shows the install guide once.
     */
    final boolean processOpenFile(String path) {
        NetdiskLog.i(TAG, "processOpenFile::isVideo ");
        boolean ret = true;
        if (OpenFileHelper.getInstance().isStorageReady(view.getContext())) {
            view.stopProgress(4);
            if (VideoPlayerPluginManager.getInstance().isInstalled()) {
                ConnectivityChecker checker = new ConnectivityChecker(view.getContext());
                boolean connected = checker.isNetworkAvailable();
                if (connected) {
                    VideoPlayerPluginManager.getInstance().startPlayer(view.getContext(),
                            false, true, CloudUris.buildUri(path, AccountUtils
                                    .getInstance().getBduss()));
                } else {
                    ToastUtils.showLongToast(view.getContext(), R.string.
                            video_plugin_is_invalid);
                }
            } else {
                startVideoPlayer(path, view.getContext());
            }
        } else {
            // contains only checks that the key exists. Once the key has been written, later calls
            // skip the guide whatever value it holds.
            boolean noInstallGuide = ConfigStore2.contains(
                    "com.baidu.netdisk.HAS_SHOWN");
            if (!noInstallGuide) {
                // The flag is committed before the guide activity starts, so the guide is not
                // shown a second time.
                ConfigStore2.setBoolean("com.baidu.netdisk.HAS_SHOWN", true);
                ConfigStore2.commit();
                view.stopProgress(4);
                InstallVideoPlayerPluginActivity.
                        showVideoPlayerPluginInstallActivity(view.getContext(),
                        CloudUris.buildUri(path, AccountUtils.
                                getInstance().getBduss()));
            } else {
                // This is the only outcome that neither stops progress 4 nor shows anything here.
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 查询处于下载中(正在下载)的task id
     */
    private ArrayList<String> queryDownloadingIds() {
        // Reads from the local provider, not the server. The result can be empty, and
        // queryRestTaskProgress treats an empty result as having nothing to poll.
        return resourcesHelper.queryTaskIdsByStatus(view.getContext(), OfflineResourceEnum.DOWNLOADING);
    }

    public void queryRestTaskProgress() {
        // startDiff is fired with a null receiver, so nothing here waits for it or reacts to its
        // result.
        FileSystemServiceHelper.startDiff(view.getContext(), null);
        ArrayList<String> ids = queryDownloadingIds();
        NetdiskLog.i(TAG, "onRestTasksProgressQuery ::ids " + ids);
        // With no downloading ids, no progress request is sent and only progress 2 is started.
        if (CollectionUtils.isEmpty(ids)) {
            view.startProgress(2);
        } else {
            // QueryTaskProgressReceiver stops progress 1 whatever the result code.
            view.startProgress(1);
            FileSystemServiceHelper.queryRestTasksProgress(view.getContext(),
                    new QueryTaskProgressReceiver(new Handler(), this), ids);
        }
    }

    public void listRestTasks() {
        // This progress 1 pairs with the stopProgress(1) in ListRestTaskProgressReceiver. The 20,
        // 0 and 255 arguments are fixed here.
        view.startProgress(1);
        FileSystemServiceHelper.listRestTasks(view.getContext(),
                new ListRestTaskProgressReceiver(new Handler(), this), 20,
                0, 255);
    }

    public void cancelRestTask(Context context, String taskId) {
        // Uses the caller's context rather than the view's. CancelRestTaskReceiver handles the
        // result.
        FileSystemServiceHelper.cancelRestTask2(context,
                new CancelRestTaskReceiver(new Handler(), this), taskId);
    }

    /**
     * A single-thread executor runs submitted tasks one at a time in submission order, so cleaners
     * and savers never overlap. It is recreated when null or shut down, so the presenter still
     * accepts work if it is used again after release().
     */
    void runOnWorker(Runnable worker) {

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(worker);
    }

    private void shutdownWorker() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * Queries one task by id. OfflineFileInfoResultReceiver then continues the open with that
     * task's save path.
     */
    private void getOfflineFileInfo(String taskId) {
        NetdiskLog.i(TAG, "getOfflineFileInfo taskId = " + taskId);
        ArrayList<String> taskIdList = new ArrayList<String>(1);
        taskIdList.add(taskId);
        FileSystemServiceHelper.queryRestTasks(view.getContext(), new OfflineFileInfoResultReceiver(new Handler(), this), taskIdList);
    }

    public void deleteRestTasks(ArrayList<String> taskIdList) {
        // Each call makes its own DeleteRestTaskReceiver, so concurrent deletes each get their own
        // result.
        FileSystemServiceHelper.deleteRestTasks(view.getContext(), new DeleteRestTaskReceiver(new Handler(), this), taskIdList);
    }

    static class CancelRestTaskReceiver extends
            ResultReceiver {
        /** 取消单个离线下载任务 */

        OfflineResourcesPresenter presenter;

        public CancelRestTaskReceiver(Handler handler, OfflineResourcesPresenter presenter) {
            super(handler);
            this.presenter = presenter;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Results that arrive while the view is destroying are dropped. That includes the
            // progress 3 stop at the end.
            if (presenter == null || presenter.view.isDestroying()) {
                return;
            }
            NetdiskLog.i(OfflineResourcesPresenter.TAG, "CancelRestTaskReceiver::onReceiveResult:: resultCode " + resultCode);
            switch (resultCode) {
                case 1:
                    String taskId = FileSystemServiceHelper.getRestTaskId(resultData);
                    NetdiskLog.i(OfflineResourcesPresenter.TAG, "CancelRestTaskReceiver::onReceiveResult::taskId " + taskId);
                    // Local cleanup runs only when the result names a task id, but the success
                    // message is shown either way.
                    if (!TextUtils.isEmpty(taskId)) {
                        presenter.runOnWorker(new CancelledTaskCleaner(this, taskId));
                    }
                    presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.already_cancel));
                    break;
                default:
                    boolean isNetworkError = FileSystemServiceHelper
                            .hasNetworkError(resultData);
                    // A network error shows its own message. Success and every failure reach
                    // stopProgress(3).
                    if (isNetworkError) {
                        presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                    } else {
                        presenter.view.showError(presenter.view.getContext().getString(R.string.cancel_failed));
                    }
                    break;
            }
            presenter.view.stopProgress(3);
        }
    }

    static class DeleteRestTaskReceiver extends ResultReceiver {
        /** 清空所有离线任务 */

        OfflineResourcesPresenter presenter;

        public DeleteRestTaskReceiver(Handler handler, OfflineResourcesPresenter presenter) {
            super(handler);
            this.presenter = presenter;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (presenter == null || presenter.view.isDestroying()) {
                return;
            }
            // Progress 3 is stopped before the result code is read, so every outcome ends it.
            presenter.view.stopProgress(3);
            switch (resultCode) {
                case 1:
                    ArrayList<String> list = resultData
                            .getStringArrayList("com.baidu.netdisk.EXTRA_RESULT");
                    // Only a non-empty EXTRA_RESULT list is handed to DeletedTasksCleaner on the
                    // worker. A missing or empty list still shows success.
                    if (CollectionUtils.isNotEmpty(list)) {
                        presenter.runOnWorker(new DeletedTasksCleaner(this, list));
                    }

                    presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.already_clear_all));
                    break;
                default:
                    boolean isNetworkError = FileSystemServiceHelper
                            .hasNetworkError(resultData);
                    if (isNetworkError) {
                        presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                        break;
                    }
                    presenter.view.showError(presenter.view.getContext().getString(R.string.clear_all_failed));
                    break;
            }
        }
    }

    static class FileMetaResultReceiver extends
            ResultReceiver {

        /** 得到fsid */

        private WeakReference<OfflineResourcesPresenter> presenterRef;
        /**
         * The metadata is matched against this path by exact string equality with each file.path.
         */
        private String serverPath;

        public FileMetaResultReceiver(Handler handler, OfflineResourcesPresenter presenter,
                String serverPath) {
            super(handler);
            // Only a weak reference is kept, so a pending result does not keep the presenter
            // alive. Once the presenter is collected, the result is ignored.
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
                final File[] files = response.info;
                if (files != null) {
                    String fsid = null;
                    // The first exact path match wins. Example: with serverPath "/a.mp4" and files
                    // [{path "/b", id 5}, {path "/a.mp4", id 42}], fsid becomes "42" and the loop
                    // stops.
                    for (File file : files) {
                        if (serverPath.equals(file.path)) {
                            fsid = String.valueOf(file.id);
                            break;
                        }
                    }
                    // All returned files go to FileMetaSaver, whether or not a match was found.
                    presenter.runOnWorker(new FileMetaSaver(this, files, presenter, response));
                    // No match leaves fsid null, and a matched id of 0 becomes "0". Both cases are
                    // reported as a missing file.
                    if (TextUtils.isEmpty(fsid) || fsid.equals("0")) {
                        NetdiskLog.i(OfflineResourcesPresenter.TAG,
                                "FileMetaResultReceiver::onReceiveResult::TextUtils.isEmpty(fsid) ");
                        presenter.view.stopProgress(4);
                        presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.file_not_exist_or_deleted));
                        return;
                    }
                    // Continues the open with the resolved fsid. processOpen chooses the loader
                    // from serverPath.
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
         * Builds one insert operation per file with a non-empty path, deriving the parent with
         * PathUtils, then applies them all in one batch. A batch failure reaches here as a
         * JSONException and is only logged, so callers see no error.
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
         * An empty list skips the batch. The list is cleared only after applyBatch succeeds, so on
         * failure the operations remain in it. Both provider exceptions are rethrown as
         * JSONException with the same message, so applyFileMeta needs a single catch.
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

    /**
     * 得到离线进度
     *
     */
    static class ListRestTaskProgressReceiver extends
            ResultReceiver {

        private OfflineResourcesPresenter presenter;

        public ListRestTaskProgressReceiver(Handler handler, OfflineResourcesPresenter presenter) {
            super(handler);
            this.presenter = presenter;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (presenter == null || presenter.view.isDestroying()) {
                return;
            }
            // Progress 1 is stopped before the result code is read. On success the refreshed text
            // is shown, then the int form of showSuccess. On failure the int form of showError
            // comes first, then the text. The network return and the break end the handler alike,
            // because nothing follows the switch.
            presenter.view.stopProgress(1);
            switch (resultCode) {
                case 1:
                    presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.saving_offset_refreshed));
                    presenter.view.showSuccess(1000);
                    break;

                default:
                    presenter.view.showError(1000);
                    boolean isNetworkError = FileSystemServiceHelper
                            .hasNetworkError(resultData);
                    if (isNetworkError) {
                        presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                        return;
                    }
                    presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.saving_offset_failed));
                    break;
            }
        }
    }

    static class OfflineFileInfoResultReceiver extends
            ResultReceiver {
        /** 查询离线任务信息后的回调 */
        OfflineResourcesPresenter presenter;

        public OfflineFileInfoResultReceiver(Handler handler, OfflineResourcesPresenter presenter) {
                super(handler);
            this.presenter = presenter;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (presenter == null || presenter.view.isDestroying()) {
                return;
            }
            NetdiskLog.i(OfflineResourcesPresenter.TAG, "OfflineFileInfoResultReceiver::onReceiveResult = "
                            + resultCode);
            if (resultCode == 1) {
                // A new helper is built with the bduss current when the result arrives. It is
                // separate from the presenter's resourcesHelper.
                QueryRestTaskListResponse response = FileSystemServiceHelper.getQueryRestTaskListResponse(resultData);
                String bduss = AccountUtils.getInstance().getBduss();
                ResourcesProviderHelper helper = new ResourcesProviderHelper(bduss);
                final ArrayList<OfflineResource> resources = OfflineResource
                        .fromQueryRestTaskList(response);
                NetdiskLog
                        .i(OfflineResourcesPresenter.TAG,
                                "OfflineFileInfoResultReceiver::onReceiveResult response ="
                                        + response);
                // An empty result stops progress 4 and shows the -1000 error.
                if (CollectionUtils.isEmpty(resources)) {
                    NetdiskLog.i(OfflineResourcesPresenter.TAG, " resources == null ");
                    presenter.view.stopProgress(4);
                    presenter.view.showError(-1000);
                    return;
                }
                // The resources are handed to the worker before savePath is checked, so they are
                // passed on even when the open stops just below.
                presenter.runOnWorker(new OfflineResourcesFileInfoRunnable(this, helper, resources));
                // Only the first resource is used to continue the open.
                String savePath = resources.get(0).savePath;
                if (TextUtils.isEmpty(savePath)) {
                    presenter.view.stopProgress(4);
                    presenter.view.showError(-1000);
                    return;
                }
                // Progress 4 keeps running while getMetaOpen picks up at the path step.
                presenter.getMetaOpen(savePath);
            } else {
                presenter.view.stopProgress(4);
                boolean isNetworkError = FileSystemServiceHelper
                        .hasNetworkError(resultData);
                if (isNetworkError) {
                    presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                } else {
                    // errno is read only for the log. The view gets the same -1000 error as the
                    // other failures.
                    int errno = resultData
                            .getInt("com.baidu.netdisk.EXTRA_ERROR");
                    NetdiskLog
                            .i(OfflineResourcesPresenter.TAG,
                                    "OfflineFileInfoResultReceiver::onReceiveResult errno = "
                                            + errno);
                    presenter.view.showError(-1000);
                }
            }
        }
    }

    static class QueryTaskProgressReceiver extends
            ResultReceiver {
        private OfflineResourcesPresenter presenter;

        public QueryTaskProgressReceiver(Handler handler, OfflineResourcesPresenter presenter) {
            super(handler);
            this.presenter = presenter;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (presenter == null || presenter.view.isDestroying()) {
                return;
            }
            NetdiskLog.i(OfflineResourcesPresenter.TAG, "QueryTaskProgressReceiver ::onReceiveResult " + resultCode);
            // Success is handled as in ListRestTaskProgressReceiver. On failure only the text
            // error is shown, without the int showError call.
            presenter.view.stopProgress(1);
            switch (resultCode) {
                case 1:
                    presenter.view.showSuccess(presenter.view.getContext().getResources().getString(R.string.saving_offset_refreshed));
                    presenter.view.showSuccess(1000);
                    break;

                default:
                    boolean isNetworkError = FileSystemServiceHelper
                            .hasNetworkError(resultData);
                    if (isNetworkError) {
                        presenter.view.showError(presenter.view.getContext().getString(R.string.network_exception_message));
                        break;
                    }
                    presenter.view.showError(presenter.view.getContext().getResources().getString(R.string.saving_offset_failed));
                    break;
            }
        }
    }
}
