package com.baidu.netdisk.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.plugin.videoplayer.InstallVideoPlayerPluginActivity;
import com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.resources.OfflineResourceUri;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.view.IRefreshDataView;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 离线下载列表相关操作处理类
 *
 */
public class OfflineResourcesPresenter {

    static final String TAG = "OfflineResourcesPresenter";
    /**
     * Loader ids for the two open paths. release() destroys both, so an open after release starts
     * new loaders instead of reusing finished ones.
     */
    private static final int OPEN_FILE_LOADER_ID = 0x6f;
    private static final int SERVER_URL_LOADER_ID = 0x70;
    OfflineResourcesPresenter$DeleteRestTaskReceiver deleteReceiver;
    LoaderManager loaderManager;
    /**
     * The account token is read once, when the presenter is built, and this helper keeps it.
     */
    ResourcesProviderHelper resourcesHelper = new ResourcesProviderHelper(AccountUtils.getInstance().getBduss());
    Handler handler;

    IRefreshDataView<Cursor> view;

    private ExecutorService executor;

    public OfflineResourcesPresenter(IRefreshDataView<Cursor> view, LoaderManager loaderManager) {
        this.view = view;
        this.loaderManager = loaderManager;
        deleteReceiver = new OfflineResourcesPresenter$DeleteRestTaskReceiver(new Handler(), this);
        handler = new PresenterHandler(this);
    }

    /**
     * Stops the worker with shutdownNow, which interrupts any running cleanup and drops queued
     * ones, then destroys both loaders. A later runOnWorker call creates a new executor.
     */
    public void release() {
        shutdownWorker();
        loaderManager.destroyLoader(OPEN_FILE_LOADER_ID);
        loaderManager.destroyLoader(SERVER_URL_LOADER_ID);
    }

    public void clearCompletedTasks() {
        if (NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance())) {
            new ClearCompletedTasksTask(this).execute(1);
        } else {
            view.showError(view.getContext().getString(R.string.network_exception_message));
        }
    }

    /**
     * Picks how to reach an fsid before opening. A usable fsid opens directly. Otherwise the
     * server path is looked up. With no path, the task itself is queried first. An fsid of "0"
     * counts as missing, the same as empty.
     */
    public void openFile(String taskId, String serverPath, String fsid) {
        NetdiskLog.i(TAG, "openFile taskId = " + taskId + " serverPath = "
                + serverPath + " fsid = " + fsid);
        view.startProgress(4);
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

    void getMetaOpen(String serverPath) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.baidu.netdisk.EXTRA_URI", OfflineResourceUri.buildUri(AccountUtils.getInstance().getBduss()));
        loaderManager.initLoader(SERVER_URL_LOADER_ID, bundle, new ServerUrlLoaderCallbacks(this, serverPath));
    }

    /**
     * Image files use the offline-resource uri with CompletedFsidLoaderCallbacks. All other files
     * use the cloud file uri with OpenFileLoaderCallback, each on its own loader id.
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
        ArrayList<String> pathlist = new ArrayList<String>(1);
        pathlist.add(path);
        VideoPlayerActivity.startVideoPlayerActivity(context, pathlist, null, 4);
    }

    /**
     * Returns false only when storage is not ready and the install guide has already been shown.
     * Every other branch returns true.
     */
    final boolean processOpenFile(String path) {
        NetdiskLog.i(TAG, "processOpenFile::isVideo ");
        boolean ret = true;
        if (OpenFileHelper.getInstance().isStorageReady(view.getContext())) {
            view.stopProgress(4);
            // With the plugin installed, playback needs a network. Without one, a toast is shown
            // and nothing plays.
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
                // Without the plugin, the built-in player gets a one-item list holding path.
                startVideoPlayer(path, view.getContext());
            }
        } else {
            // The flag is written and committed before the guide opens, so the guide is shown at
            // most once for as long as the stored flag exists.
            boolean noInstallGuide = ConfigStore2.contains(
                    "com.baidu.netdisk.HAS_SHOWN");
            if (!noInstallGuide) {
                ConfigStore2.setBoolean("com.baidu.netdisk.HAS_SHOWN", true);
                ConfigStore2.commit();
                view.stopProgress(4);
                InstallVideoPlayerPluginActivity.
                        showVideoPlayerPluginInstallActivity(view.getContext(),
                        CloudUris.buildUri(path, AccountUtils.
                                getInstance().getBduss()));
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 查询处于下载中(正在下载)的task id
     */
    private ArrayList<String> queryDownloadingIds() {
        return resourcesHelper.queryTaskIdsByStatus(view.getContext(), OfflineResourceEnum.DOWNLOADING);
    }

    /**
     * Starts a diff, then asks for progress only of tasks stored as DOWNLOADING. With none,
     * progress 2 is shown and no receiver is registered.
     */
    public void queryRestTaskProgress() {
        FileSystemServiceHelper.startDiff(view.getContext(), null);
        ArrayList<String> ids = queryDownloadingIds();
        NetdiskLog.i(TAG, "onRestTasksProgressQuery ::ids " + ids);
        if (CollectionUtils.isEmpty(ids)) {
            view.startProgress(2);
        } else {
            view.startProgress(1);
            FileSystemServiceHelper.queryRestTasksProgress(view.getContext(),
                    new OfflineResourcesPresenter$QueryTaskProgressReceiver(new Handler(), this), ids);
        }
    }

    /**
     * Progress 1 started here is stopped by ListRestTaskProgressReceiver whatever the result.
     */
    public void listRestTasks() {
        view.startProgress(1);
        FileSystemServiceHelper.listRestTasks(view.getContext(),
                new OfflineResourcesPresenter$ListRestTaskProgressReceiver(new Handler(), this), 20,
                0, 255);
    }

    public void cancelRestTask(Context context, String taskId) {
        FileSystemServiceHelper.cancelRestTask2(context,
                new OfflineResourcesPresenter$CancelRestTaskReceiver(new Handler(), this), taskId);
    }

    /**
     * Creates a single-thread executor on first use and again after release() has shut it down.
     * Cleanup tasks therefore run one at a time, in the order they were submitted.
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
     * queryRestTasks takes a list, so the one id is wrapped. OfflineFileInfoResultReceiver handles
     * the result and continues with getMetaOpen.
     */
    private void getOfflineFileInfo(String taskId) {
        NetdiskLog.i(TAG, "getOfflineFileInfo taskId = " + taskId);
        ArrayList<String> taskIdList = new ArrayList<String>(1);
        taskIdList.add(taskId);
        FileSystemServiceHelper.queryRestTasks(view.getContext(), new OfflineResourcesPresenter$OfflineFileInfoResultReceiver(new Handler(), this), taskIdList);
    }

    public void deleteRestTasks(ArrayList<String> taskIdList) {
        FileSystemServiceHelper.deleteRestTasks(view.getContext(), new OfflineResourcesPresenter$DeleteRestTaskReceiver(new Handler(), this), taskIdList);
    }

}
