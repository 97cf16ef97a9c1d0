/*
 * Presenter behind a web page view that either saves a URL into the /我的资源 folder or downloads what
 * it points to. Share links go through a chain of ResultReceiver callbacks: make sure the folder
 * exists, fetch the share's file list, then transfer the files into the folder or queue them as
 * local downloads. After a transfer, metadata for the copied paths is fetched with getFileMeta2
 * and handed to worker threads. Other URLs become offline download tasks, whose result triggers a
 * task query and resource records built on worker threads. Each receiver gets a new Handler, so
 * its callback runs on the looper of the thread that created it, and failures end in
 * view.showError.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.ErrorCode;
import com.baidu.netdisk.io.model.filesystem.AddRestTaskResponse;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;
import com.baidu.netdisk.io.model.filesystem.RestTaskInfo;
import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.view.IView;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WapResourcePresenter {
    /**
     * Supplies the Context for every service call and receives every error; the inner receivers
     * reach it through the enclosing instance, while FileMetaResultReceiver holds the presenter
     * only weakly.
     */
    IView view;
    public WapResourcePresenter(IView view) {
        this.view = view;
    }

    /**
     * 保存到百度网盘
     */
    public void saveToBaiduyun(String url, String pageTitle) {
        NetdiskLog.debug("WapResourcePresenter", "save2Baiduyun url = " + url);
        // Share links first ensure the folder exists and continue in CreateMyResourceDirReceiver;
        // any other URL, such as a direct file link, becomes an offline download named after the
        // page title.
        if (isShareLink(url)) {
            createMyResourceDir(url);
        } else {
            offlineDownload(url, pageTitle);
        }
    }

    public boolean isShareLink(String url) {
        // Both checks are case-sensitive prefix tests on http URLs, so url must be non-null, and
        // an https form of the same link counts as an ordinary URL.
        return isLongShareLink(url) || isShortShareLink(url);
    }

    final int getResourceType(String url) {
        // Long links map to 102, short links to 103 and everything else to 101;
        // CreateMyResourceDirReceiver uses 102 to choose the long-link path.
        if (isLongShareLink(url)) {
            return 102;
        }
        else if (isShortShareLink(url)) {
            return 103;
        }
        else {
            return 101;
        }
    }
    private boolean isLongShareLink(String url) {
        // Only the prefix is checked; the shareid and uk query parameters are validated later in
        // copyByUserProcess.
        return url.startsWith("http://pan.baidu.com/share/link") || url.startsWith("http://yun.baidu.com/share/link");
    }

    private boolean isShortShareLink(String url) {
        return url.startsWith("http://pan.baidu.com/s/1") || url.startsWith("http://yun.baidu.com/s/1");
    }

    public void createMyResourceDir(String shareUrl) {
        // The share URL rides in the receiver, so processing resumes only after the folder step
        // reports back; the same folder literal is the target for transfers and offline saves.
        FileSystemServiceHelper.createDirCheckExists2(view.getContext(), new CreateMyResourceDirReceiver(new Handler(), shareUrl), "/我的资源", true, false);
    }

    private void copyByUserProcess(String url, boolean download) {
        Uri shareURI = Uri.parse(url);

        String mShareid= shareURI.getQueryParameter("shareid");
        String mUK = shareURI.getQueryParameter("uk");
        NetdiskLog.debug("WapResourcePresenter", "doCopyByUserProcess url = " + url + " mShareid = " + mShareid + " mUK = " + mUK);
        // Without both parameters no share can be looked up, so the view gets error code 0 and no
        // request is sent.
        if (TextUtils.isEmpty(mShareid) || TextUtils.isEmpty(mUK)) {
            view.showError(0);
            return;
        }
        // getShareListByRoot takes uk before shareid, the reverse of the receiver constructor's
        // order; download decides later between local download and transfer.
        FileSystemServiceHelper.getShareListByRoot(view.getContext(), new ShareListResultReceiver(new Handler(), mShareid, mUK, download),
                mUK, mShareid);
    }

    private void shortLinkProcess(String url, boolean download) {
        NetdiskLog.debug("WapResourcePresenter", "doShortLinkProcess isdownload = " + download + " url = " + url);
        // getShortUrl throws IllegalArgumentException unless the URL starts with one of the
        // short-link prefixes.
        String  shortUrl = getShortUrl(url);
        NetdiskLog.debug("WapResourcePresenter", "doShortLinkProcess::getShortUrl shortUrl = " + shortUrl);
        FileSystemServiceHelper.getShortUrlInfoDefault(view.getContext(), new ShortListResultReceiver(new Handler(), download), shortUrl);
    }

    private String getShortUrl(String shareUrl) {
        if (!isShortShareLink(shareUrl)) {
            throw new IllegalArgumentException("not sharelink url");
        }
        int indexOf = 0;
        if (shareUrl.startsWith("http://pan.baidu.com/s/1")) {
            indexOf =  "http://pan.baidu.com/s/1".length() - 1;
        }
        else {
            indexOf =  "http://yun.baidu.com/s/1".length() - 1;
        }
        // Every slash after the cut is removed, not just a trailing one, and surrounding
        // whitespace is trimmed.
        return shareUrl.substring(indexOf).replace("/", "").trim();
    }

    /**
     * 直接下载文件
     * @param url 链接地址
     */
    public void downloadFromUrl(String url) {
        // Unlike saveToBaiduyun, no folder is created first and download is true, so share files
        // go straight to TaskManager; anything that is not a long link takes the short-link path.
        if (isLongShareLink(url)) {
            copyByUserProcess(url, true);
        } else {
            shortLinkProcess(url, true);
        }
    }

    private void offlineDownload(String url, String pageTitle) {
        String fileName;
        // A null or empty page title falls back to the name "资源".
        if (!TextUtils.isEmpty(pageTitle)) {
            fileName = pageTitle;
        } else {
            fileName = "资源";
        }
        NetdiskLog.debug("WapResourcePresenter", "doOfflineDownload url = " + url);
        RestTaskInfo taskInfo = new RestTaskInfo();
        taskInfo.savePath = "/我的资源" + java.io.File.separator + fileName + getFileExtension(url);
        NetdiskLog.debug("WapResourcePresenter", "savepath="+ taskInfo.savePath);
        // The value actually sent is the folder itself; the name-plus-extension path built above
        // only reaches the debug log.
        taskInfo.savePath = "/我的资源";
        taskInfo.sourceUrl = url;
        taskInfo.type = 0;
        // OfflineDownloadResultReceiver handles the reply, querying the new task and building its
        // resource record.
        FileSystemServiceHelper.addRestTask2(view.getContext(), new OfflineDownloadResultReceiver(new Handler()), taskInfo);
    }

    private String getFileExtension(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf(".");
            NetdiskLog.debug("WapResourcePresenter", "lastIndex=" + index + " length=" + url.length());
            if (index > 0 && index < url.length())
                return url.substring(index, url.length());
        }
        return "";
    }

    final void queryOfflineFileInfo(String taskId) {
        // queryRestTasks takes a list, so the single id is wrapped in a one-element list;
        // OfflineFileInfoResultReceiver handles the answer.
        ArrayList<String> taskIds = new ArrayList<String>(1);
        taskIds.add(taskId);
        FileSystemServiceHelper.queryRestTasks(view.getContext(), new OfflineFileInfoResultReceiver(new Handler()), taskIds);
    }

    final void downloadShareFiles(ArrayList<File> files, String shareId, String uk) {
        for (File file : files) {
            String dlink = file.dlink;
            String filename = file.filename;
            String path = file.path;
            // Entries missing a download link, name or path are skipped without any message, so a
            // list of only such entries queues nothing.
            if (TextUtils.isEmpty(dlink) || TextUtils.isEmpty(filename) || TextUtils.isEmpty(path)) {
                continue;
            }
            // savePath is the file's path inside the share, passed along with shareId and uk, not
            // a /我的资源 path.
            String savePath = file.path;
            // Each queued file is counted under its category for statistics before its task is
            // added.
            NetdiskStatisticsLogForMutilFields.getInstance().recordCountByType(file.category, "Resource_Share_Download");
            TaskManager.getInstance().addDownloadTask(view.getContext(), dlink, filename, file.size, shareId, uk, savePath, null);
        }
    }

    final void transferShareFiles(ArrayList<File> files, String shareId, String uk) {
        ArrayList<String> shareFilePaths = new ArrayList<String>();
        // Only non-empty paths are sent and counted, but the receiver gets the full files list,
        // whose size chooses between single-file and multi-file error wording.
        for (File file : files) {
            String selectedFilePath = file.path;
            if (!TextUtils.isEmpty(selectedFilePath)) {
                NetdiskStatisticsLogForMutilFields.getInstance().recordCountByType(file.category, "Resource_Share_Transfer");
                shareFilePaths.add(selectedFilePath);
            }
        }
        // CopyByUserResultReceiver continues once the service reports which paths were transferred
        // into the folder.
        FileSystemServiceHelper.transferFile2(view.getContext(), new CopyByUserResultReceiver(new Handler(), files), shareFilePaths, "/我的资源", uk, shareId);
    }

    /**
     * Resumes the share flow once the folder step finishes, always with download false, so the
     * files are transferred rather than downloaded.
     */
    class CreateMyResourceDirReceiver extends ResultReceiver {
        private String shareUrl;

        public CreateMyResourceDirReceiver(Handler handler, String shareUrl) {
            super(handler);
            this.shareUrl = shareUrl;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Result code 1 is treated as success here, as in every receiver of this class.
            if (1 == resultCode) {
                if (102 == getResourceType(shareUrl)) {
                    copyByUserProcess(shareUrl, false);
                }
                else {
                    shortLinkProcess(shareUrl, false);
                }
            }
            else {
                // A failure stops the flow: a network error shows the network message, anything
                // else the generic transfer error.
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    view.showError(view.getContext().getString(R.string.network_exception_message));
                }
                else {
                    view.showError(view.getContext().getString(R.string.transfer_error));
                }
            }

        }
    }

    class CopyByUserResultReceiver extends ResultReceiver {
        /**
         * Kept only for its size, which decides the wording of the error message.
         */
        private ArrayList<File> files;
        public CopyByUserResultReceiver(Handler handler, ArrayList<File> files) {
            super(handler);
            this.files = files;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            NetdiskLog.debug("WapResourcePresenter", "CopyByUserResultReceiver::onReceiveResult = " + resultCode);
            // 成功转存的文件路径, 用于查询文件详细信息
            ArrayList<String> selectedFiles;
            if (resultCode == 1) {
                // On full success the result lists the transferred source paths, which are mapped
                // to their /我的资源 paths before their metadata is requested.
                selectedFiles = resultData.getStringArrayList("com.baidu.netdisk.EXTRA_RESULT");
                selectedFiles = toMyResourcePaths(selectedFiles);
                // 根据已转存的文件路径请求其详细信息
                FileSystemServiceHelper.getFileMeta2(view.getContext(), new FileMetaResultReceiver(new Handler(), WapResourcePresenter.this, selectedFiles), selectedFiles);
            }
            else {
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    view.showError(view.getContext().getString(R.string.network_exception_message));
                } else {
                    List<InfoResponse> failedList = resultData.getParcelableArrayList("com.baidu.netdisk.EXTRA_RESULT_FAILED");
                    // The first failed entry's errno is shown; without a failed list, the int in
                    // EXTRA_ERROR is used instead.
                    int errorCode = failedList == null ? resultData.getInt("com.baidu.netdisk.EXTRA_ERROR") : failedList.get(0).errno;
                    NetdiskLog.debug("WapResourcePresenter", "CopyByUserResultReceiver::onReceiveResult errno = " + errorCode);
                    // For example, two files failing with ERROR_TRANSFER_NO_MORE_STORAGE show
                    // multi_copy_by_user_error filled with the no-storage text, while a single
                    // file shows that text alone.
                    if (files.size() == 1) {
                        view.showError(getErrorMessage(errorCode));
                    } else {
                        view.showError(view.getContext().getString(R.string.multi_copy_by_user_error, getErrorMessage(errorCode)));
                    }
                    // 成功转存的文件路径, 用于查询文件详细信息
                    selectedFiles = resultData.getStringArrayList("com.baidu.netdisk.EXTRA_RESULT_SUCCESS");
                    // After a partial failure, any paths that did transfer still have their
                    // metadata fetched.
                    if (CollectionUtils.isNotEmpty(selectedFiles)) {
                        selectedFiles = toMyResourcePaths(selectedFiles);
                        FileSystemServiceHelper.getFileMeta2(view.getContext(), new FileMetaResultReceiver(new Handler(), WapResourcePresenter.this, selectedFiles), selectedFiles);
                    }
                }
            }
        }

        /**
         * Three transfer errnos get specific texts; every other code, including 0, falls back to
         * the generic transfer error.
         */
        private String getErrorMessage(int errorCode) {
            String errorMessage = null;
            switch (errorCode) {
                case ErrorCode.ERROR_TRANSFER_TOO_MUCH_FILE:
                    errorMessage = view.getContext().getString(R.string.too_many_files);
                    break;
                case ErrorCode.ERROR_TRANSFER_NO_MORE_STORAGE:
                    errorMessage = view.getContext().getString(R.string.baiduyun_no_storage);
                    break;
                case ErrorCode.ERROR_TRANSFER_FILE_AREADY_EXIST:
                    errorMessage = view.getContext().getString(R.string.resource_already_added);
                    break;
                default:
                    errorMessage = view.getContext().getString(R.string.transfer_error);
                    break;
            }
            return errorMessage;
        }

        private ArrayList<String> toMyResourcePaths(ArrayList<String> selectedPaths) {
            // Each source path is reduced by PathUtils.getFileName and joined onto /我的资源, so the
            // output has the same length and order as the input.
            ArrayList<String> myResourcePaths = new ArrayList<String>(selectedPaths.size());
            for (String sourcePathFile : selectedPaths) {
                // source file name
                String fileName = PathUtils.getFileName(sourcePathFile);
                // target path
                String targetPath = PathUtils.buildPath("/我的资源", fileName);
                myResourcePaths.add(targetPath);
            }
            return myResourcePaths;
        }
    }

    /**
     * 取文件详细信息
     * 
     */
    static class FileMetaResultReceiver extends ResultReceiver {
        /**
         * Held weakly in a static class, so a pending callback does not keep the presenter alive;
         * if it has been collected, the result is dropped.
         */
        private WeakReference<WapResourcePresenter> presenterRef;
        /**
         * Left package-visible because FinishOfflineTaskRunnable reads these paths on failure to
         * record them as offline resources.
         */
        ArrayList<String> paths;

        public FileMetaResultReceiver(Handler handler, WapResourcePresenter presenter, ArrayList<String> paths) {
            super(handler);
            presenterRef = new WeakReference<WapResourcePresenter>(presenter);
            this.paths = paths;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            WapResourcePresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            NetdiskLog.debug("WapResourcePresenter", "FileMetaResultReceiver::onReceiveResult::resultCode " + resultCode);
            if (1 == resultCode) {
                // On success the info array is handed to FileMetaSyncRunnable on a new thread; a
                // null array is only logged.
                GetMetaResponse metaResponse = (GetMetaResponse) resultData
                            .getParcelable("com.baidu.netdisk.EXTRA_RESULT");
                File[] files = metaResponse.info;
                if (files == null) {
                    NetdiskLog.debug("WapResourcePresenter", "FileMetaResultReceiver::onReceiveResult::files == null ");
                } else {
                    new Thread(new FileMetaSyncRunnable(this, files, presenter, metaResponse)).start();
                }
            }
            else {
                // Even when the meta request fails, the requested paths are recorded by
                // FinishOfflineTaskRunnable on a new thread.
                new Thread(new FinishOfflineTaskRunnable(this, presenter)).start();
            }
        }

        /**
         * Builds one provider operation per file with a non-empty path, using the parent of that
         * path as its parent directory, then applies them all in one batch.
         */
        final void buildFileOperations(Context context, GetMetaResponse metaResponse, FileSystemProviderHelper helper,
                                       ArrayList<ContentProviderOperation> operations) {
            // info must be non-null here, since the loop iterates it directly.
            File[] files = metaResponse.info;
            for (File file : files) {
                if (TextUtils.isEmpty(file.path)) {
                    continue;
                }

                ContentProviderOperation operation = helper.buildFileOperation(file.path, file.filename,
                        PathUtils.toDirFlag(file.isDir), file.s3Handle, file.category, file.property,
                        String.valueOf(file.id), file.serverCTime, file.serverMTime, file.localCTime,
                        file.localMTime, file.md5, file.size, PathUtils.getParentPath(file.path), false);
                operations.add(operation);
            }
            // Provider failures come back as JSONException and are only logged, so a failed batch
            // leaves the operations in the list and the method still returns normally.
            try {
                flushOperations(context, operations);
            } catch (JSONException e) {
                NetdiskLog.error("WapResourcePresenter", "", e);
            }
        }

        private void flushOperations(Context context, ArrayList<ContentProviderOperation> operations)
                throws JSONException {
            // An empty list skips the provider call entirely.
            if (!operations.isEmpty()) {
                try {
                    // The list is cleared only after applyBatch succeeds; both provider exceptions
                    // are rethrown as JSONException carrying the original message.
                    context.getContentResolver().applyBatch(FileSystemContract.AUTHORITY, operations);
                    operations.clear();
                } catch (RemoteException e) {
                    NetdiskLog.error("WapResourcePresenter", "flush", e);
                    throw new JSONException(e.getMessage());
                } catch (OperationApplicationException e) {
                    NetdiskLog.error("WapResourcePresenter", "flush", e);
                    throw new JSONException(e.getMessage());
                }
            }
        }

    }

    /**
     * 离线下载结果
     * 
     */
    class OfflineDownloadResultReceiver extends ResultReceiver {
        public OfflineDownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            NetdiskLog.debug("WapResourcePresenter", "OfflineDownloadResultReceiver::onReceiveResult resultCode = " + resultCode);
            // On success the new task is queried at once through queryOfflineFileInfo, and a
            // resource record built from the response is handed to OfflineDownloadRunnable on a
            // new thread.
            if (resultCode == 1) {
                AddRestTaskResponse response = FileSystemServiceHelper.getAddRestTaskResponse(resultData);
                queryOfflineFileInfo(response.taskId);
                String bduss = AccountUtils.getInstance().getBduss();
                ResourcesProviderHelper resourcesProviderHelper = new ResourcesProviderHelper(bduss);
                OfflineResource netdiskResource = OfflineResource.fromAddRestTaskResponse(response);
                // The status is set to DOWNLOADING whatever fromAddRestTaskResponse filled in.
                netdiskResource.status = OfflineResourceEnum.DOWNLOADING.getValue();
                new Thread(new OfflineDownloadRunnable(this, resourcesProviderHelper, netdiskResource)).start();
            }
            else {
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    view.showError(view.getContext().getString(R.string.network_exception_message));
                }
                else {
                    // Non-network failures pass the raw errno to the int overload of showError.
                    int errno = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    NetdiskLog.debug("WapResourcePresenter", "OfflineDownloadResultReceiver::onReceiveResult errno = " + errno);
                    view.showError(errno);
                }
            }
        }

    }

    /**
     * 查询离线下载资源
     * 
     */
    class OfflineFileInfoResultReceiver extends ResultReceiver {
        public OfflineFileInfoResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            NetdiskLog.debug("WapResourcePresenter", "OfflineFileInfoResultReceiver::onReceiveResult = " + resultCode);
            // The queried tasks become OfflineResource records; an empty or null list is only
            // logged, otherwise OfflineFileInfoRunnable gets them on a new thread with a helper
            // bound to the current bduss.
            if (resultCode == 1) {
                QueryRestTaskListResponse resultResponse = FileSystemServiceHelper.getQueryRestTaskListResponse(resultData);
                String bduss = AccountUtils.getInstance().getBduss();
                ResourcesProviderHelper resourcesProviderHelper = new ResourcesProviderHelper(bduss);
                ArrayList<OfflineResource> resources = OfflineResource.fromQueryRestTaskList(resultResponse);
                NetdiskLog.debug("WapResourcePresenter", "OfflineFileInfoResultReceiver::onReceiveResult response ="
                        + resultResponse);
                if (CollectionUtils.isEmpty(resources)) {
                    NetdiskLog.debug("WapResourcePresenter", " resources == null ");
                }
                else {
                    new Thread(new OfflineFileInfoRunnable(this, resourcesProviderHelper, resources)).start();
                }
            }
            else {
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    view.showError(view.getContext().getString(R.string.network_exception_message));
                }
                else {
                    int errno = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    NetdiskLog.debug("WapResourcePresenter", "OfflineFileInfoResultReceiver::onReceiveResult errno = " + errno);
                    view.showError(errno);
                }
            }
        }
    }

    /**
     * 判断长链转存结果
     * 
     */
    class ShareListResultReceiver extends ResultReceiver {
        /**
         * shareId and uk come from the long link's query string and are passed unchanged to the
         * download or transfer step.
         */
        private String shareId;
        private String uk;
        /**
         * True when started from downloadFromUrl, false when started from the folder step of
         * saveToBaiduyun.
         */
        private boolean isDownload;
        public ShareListResultReceiver(Handler handler, String shareId, String uk, boolean isDownload) {
            super(handler);
            this.shareId = shareId;
            this.uk = uk;
            this.isDownload = isDownload;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            NetdiskLog.debug("WapResourcePresenter", "ShareListResultReceiver::onReceiveResult resultCode = " + resultCode);
            if (resultCode == 1) {
                ArrayList<File> result = FileSystemServiceHelper.getShareFileList(resultData);
                // An empty share list is shown as error 0, the same code used for a link missing
                // shareid or uk.
                if (CollectionUtils.isEmpty(result)) {
                    view.showError(0);
                    return;
                }
                if (isDownload) {
                    downloadShareFiles(result, shareId, uk);
                }
                else {
                    transferShareFiles(result, shareId, uk);
                }
            }
            else {
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    view.showError(view.getContext().getString(R.string.network_exception_message));
                }
                else {
                    int errno = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    NetdiskLog.debug("WapResourcePresenter", "ShareListResultReceiver::onReceiveResult errno = " + errno);
                    view.showError(errno);
                }
            }
        }
    }

    /**
     * 判断短链转存结果
     * 
     */
    class ShortListResultReceiver extends ResultReceiver {
        /**
         * Chooses between queuing local downloads and transferring into /我的资源, as in the long-link
         * receiver.
         */
        private boolean isDownload;
        public ShortListResultReceiver(Handler handler, boolean isDownload) {
            super(handler);
            this.isDownload = isDownload;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            NetdiskLog.debug("WapResourcePresenter", "ShortListResultReceiver::onReceiveResult resultCode = " + resultCode);
            if (resultCode == 1) {
                ArrayList<File> result = resultData.getParcelableArrayList("com.baidu.netdisk.EXTRA_RESULT");
                // An empty or missing file list is reported as error 0 and ends the flow.
                if (CollectionUtils.isEmpty(result)) {
                    view.showError(0);
                    return;
                }
                // A short link carries neither value in its URL, so shareId and uk are read from
                // the service result instead.
                String shareId = resultData.getString("com.baidu.netdisk.EXTRA_SHARE_ID");
                String uk = resultData.getString("com.baidu.netdisk.EXTRA_UK");
                if (isDownload) {
                    downloadShareFiles(result, shareId, uk);
                }
                else {
                    transferShareFiles(result, shareId, uk);
                }
                NetdiskLog.debug("WapResourcePresenter", "ShortListResultReceiver::onReceiveResult::shareId = " + shareId + " uk  = " + uk);
            }
            else {
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    view.showError(view.getContext().getString(R.string.network_exception_message));
                }
                else {
                    int errno = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    NetdiskLog.debug("WapResourcePresenter", "ShortListResultReceiver::onReceiveResult errno = " + errno);
                    view.showError(errno);
                }
            }
        }
    }

}
