/*
 * Runs a started Android service that carries out remote file operations requested by intents and
 * reports each outcome to the caller's ResultReceiver. onStart sorts work three ways:
 * category-list, directory-list and search intents go to a new ServiceMessageTask; ACTION_DIFF
 * goes to the diff HandlerThread, or is parked with ServiceMessageTask when that is busy; every
 * other action goes to the normal HandlerThread. Each queued message reaches handleIntent, which
 * runs an action only when it is the app-activate action or the intent's bduss equals the
 * signed-in account's. It then calls the matching per-action method, which talks to the server
 * through dataManager or FileSystemApi and updates content providers and ConfigStore2. Directory
 * checks and marks run under synchronized(this), so refresh, delete and create-directory requests
 * see one another's marks, and stopServiceIfIdle runs after each message so the service stops once
 * no thread has work left.
 */
package com.baidu.netdisk.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.LogCtrl;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.AccountThirdInfo;
import com.baidu.netdisk.io.model.filesystem.AddRestTaskResponse;
import com.baidu.netdisk.io.model.filesystem.CancelRestTaskResponse;
import com.baidu.netdisk.io.model.filesystem.CategoryInfo;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.FileDiffOperator;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.io.model.filesystem.ListRestTaskResponse;
import com.baidu.netdisk.io.model.filesystem.LocateUploadResponse;
import com.baidu.netdisk.io.model.filesystem.LogConfig;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskProgressResponse;
import com.baidu.netdisk.io.model.filesystem.Quota;
import com.baidu.netdisk.io.model.filesystem.ResourceInfo;
import com.baidu.netdisk.io.model.filesystem.RestTaskInfo;
import com.baidu.netdisk.io.model.filesystem.RestTaskProgressInfo;
import com.baidu.netdisk.io.model.filesystem.ShortUrlInfoResponse;
import com.baidu.netdisk.io.parser.filesystem.GetDirectoryFileListParser;
import com.baidu.netdisk.io.FileSystemApi;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.model.resources.ResourceCategoryEnum;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.CacheFileUtil;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.LogConfigManager;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.xcloud.netdisk.upgrade.UpgradeDelegate;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;
import java.security.GeneralSecurityException;

import org.json.JSONException;

/**
 * Results go back through the ResultReceiver found in the RECEIVER extra as a result code plus a
 * Bundle. Code 2 is what the exception handlers in handleIntent send, and code 3 is sent when a
 * directory is busy being refreshed or deleted.
 */
public class FileSystemService extends Service {

    private static final String TAG = "FileSystemService";

    /**
     * Built from the application context in onCreate and used by nearly every action method to
     * make the server calls, from both handler threads and from ServiceMessageTask work alike.
     */
    private FileSystemServiceHelper dataManager;
    
    /**
     * Handler and looper for the diff thread. They are volatile because onCreate writes them on
     * the main thread, while onStart and stopServiceIfIdle read them, and stopServiceIfIdle also
     * runs on the handler threads.
     */
    private volatile ServiceHandler diffHandler;
    private volatile Looper diffLooper;
    /**
     * Same pairing for every action that is neither a diff nor one of the three list and search
     * actions.
     */
    private volatile ServiceHandler normalHandler;
    private volatile Looper normalLooper;
    /** Messages being handled right now, on either thread or in a ServiceMessageTask. */
    private final AtomicInteger handlingCount = new AtomicInteger();

    /**
     * Returns null, so the service cannot be bound and is driven only through startService
     * intents.
     */
    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NetdiskLog.verbose(TAG, "oncreate");
        dataManager = new FileSystemServiceHelper(this.getApplicationContext());
        
        // Two lowest-priority HandlerThreads give diffs their own queue, so a long diff does not
        // delay deletes, shares or other normal actions, and the reverse. HandlerThread.getLooper
        // blocks until the started thread has prepared its looper, so both handlers are ready when
        // onCreate returns.
        HandlerThread thread = new HandlerThread("IntentService[Diff]",
                Process.THREAD_PRIORITY_LOWEST);
        thread.start();
        diffLooper = thread.getLooper();
        diffHandler = new ServiceHandler(diffLooper);
        
        thread = new HandlerThread("IntentService[Normal]",
                Process.THREAD_PRIORITY_LOWEST);
        thread.start();
        normalLooper = thread.getLooper();
        normalHandler = new ServiceHandler(normalLooper);
    }

    /**
     * Both threads use this class. It forwards every message to handleServiceMessage, so the diff
     * and normal queues run the same dispatch code and differ only in which thread runs it.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            FileSystemService.this.handleServiceMessage(msg);
        }

    }

    /**
     * Wraps handleIntent in the handlingCount increment and decrement, so stopServiceIfIdle,
     * called right after, sees zero only once this message has finished. msg.obj must be the
     * Intent and msg.arg1 the start id, as onStart sets them. The method is package-private, so
     * other classes in this package can call it.
     */
    void handleServiceMessage(final Message msg) {
        handlingCount.incrementAndGet();
        handleIntent((Intent) msg.obj, msg.arg1);
        handlingCount.decrementAndGet();
        stopServiceIfIdle();
    }

    /**
     * Chooses where an intent runs by its action. Both handlers get the same what code, the hash
     * of the ACTION_DIFF string, even for normal actions. stopServiceIfIdle checks only that code,
     * so any new message sent to these handlers must use it too, or the service could stop while
     * the message is still queued.
     */
    @Override
    public void onStart(final Intent intent, final int startid) {
        final String action = intent.getAction();
        NetdiskLog.debug(TAG, "trace onStart:" + action + ",startId:" + startid);
        // The three paged listing and search actions skip both handler threads and run in a new
        // ServiceMessageTask, so they are not held behind a diff or a normal action.
        if (!"com.baidu.netdisk.ACTION_GET_CATEGORY_FILE_LIST".equals(action)
                && !"com.baidu.netdisk.ACTION_GET_DIRECTORY_FILE_LIST".equals(action)
                && !"com.baidu.netdisk.ACTION_SEARCH".equals(action)) {
            if ("com.baidu.netdisk.ACTION_DIFF".equals(action)) {
                // A diff is queued only while ServiceMessageTask reports idle; otherwise the
                // intent goes to ServiceMessageTask.queueCallback. Because nothing was queued
                // here, stopServiceIfIdle is called so the service can still stop when no other
                // work is pending.
                if (ServiceMessageTask.isIdle()) {
                    Message msg = diffHandler
                            .obtainMessage("com.baidu.netdisk.ACTION_DIFF".hashCode());
                    msg.arg1 = startid;
                    msg.obj = intent;
                    diffHandler.sendMessage(msg);
                } else {
                    ServiceMessageTask.queueCallback(intent);
                    stopServiceIfIdle();
                }
            } else {
                Message msg = normalHandler
                        .obtainMessage("com.baidu.netdisk.ACTION_DIFF".hashCode());
                msg.arg1 = startid;
                msg.obj = intent;
                normalHandler.sendMessage(msg);
            }
        } else {
            // Message.obtain() creates a message without a target, since the task rather than a
            // Handler consumes it; arg1 and obj follow the same layout that handleServiceMessage
            // expects.
            Message msg = Message.obtain();
            msg.arg1 = startid;
            msg.obj = intent;
            new ServiceMessageTask(this).execute(msg);
        }
    }

    /**
     * Delegates to onStart and returns START_NOT_STICKY, so the system does not restart the
     * service with a null intent after killing the process. onStart reads intent.getAction()
     * directly.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        onStart(intent, startId);
        return START_NOT_STICKY;
    }

    /**
     * Looper.quit drops messages still queued on either thread, so intents not yet handled when
     * the service is destroyed never run.
     */
    @Override
    public void onDestroy() {
        NetdiskLog.verbose(TAG, "trace ondestroy");
        super.onDestroy();
        diffLooper.quit();
        normalLooper.quit();
    }

    /**
     * Runs one request. The bduss extra must be non-empty and equal the current account's bduss
     * unless the action is ACTION_SEND_APP_ACTIVATE; otherwise the request is only logged and the
     * receiver gets no reply. An action that matches no branch does nothing.
     */
    protected void handleIntent(Intent intent, int startid) {
        final String bduss = intent.getStringExtra("com.baidu.netdisk.extra.BDUSS");
        final String action = intent.getAction();
        NetdiskLog.debug(TAG, "trace onHandleIntent:" + startid + "," + action);
        // For ACTION_SEND_APP_ACTIVATE the bduss is not checked at all, so that action runs even
        // when no account matches.
        if (action.equals("com.baidu.netdisk.ACTION_SEND_APP_ACTIVATE")
                || (!TextUtils.isEmpty(bduss) && bduss
                        .equals(AccountUtils.getInstance().getBduss()))) {
            ResultReceiver receiver = intent
                    .getParcelableExtra("com.baidu.netdisk.extra.RECEIVER");
            // Per-action methods send their own replies. Only the two exception types caught below
            // become replies here, and any other exception propagates out of handleIntent.
            try {
                if ("com.baidu.netdisk.ACTION_DIFF".equals(action)) {
                    runDiff(receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_DELETE".equals(action)) {
                    deleteFiles(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_CHECK_UPGRADE".equals(action)) {
                    checkUpgrade(receiver, bduss, false);
                } else if ("com.baidu.netdisk.AUTO_ACTION_CHECK_UPGRADE".equals(action)) {
                    checkUpgrade(receiver, bduss, true);
                } else if ("com.baidu.netdisk.ACTION_CHECK_LOG_CONFIG".equals(action)) {
                    checkLogConfig(receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_SHARE".equals(action)) {
                    shareFiles(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_QUOTA".equals(action)) {
                    sendQuota(receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_ACCOUNT_THIRD_INFO"
                    .equals(action)) {
                    sendAccountThirdInfo(receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_SEND_APP_ACTIVATE".equals(action)) {
                    sendAppActivate2(receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_SEND_ACTIVE".equals(action)) {
                    sendActive(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_SEND_ACTIVE_PUSH".equals(action)) {
                    sendActivePush(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_CATEGORIES_INFO".equals(action)) {
                    sendCategoriesInfo(receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_DIRECTORY_FILE_LIST".equals(action)) {
                    getDirectoryFileList(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_CATEGORY_FILE_LIST".equals(action)) {
                    getCategoryFileList(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_SEARCH".equals(action)) {
                    searchFiles(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_CREATE_DIRECTORY".equals(action)) {
                    createDirectory(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_CREATE_DIR_CHECK_EXISTS".equals(action)) {
                    createDirCheckExists(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_VIDEO_FILEMETA".equals(action)) {
                    getVideoFileMeta(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_FILEMETA".equals(action)) {
                    getFileMeta(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_RETRY_INSTALL_VIDEO_PLUGIN"
                        .equals(action)) {
                    retryInstallVideoPlugin(intent);
                } else if ("com.baidu.netdisk.ACTION_MOVE".equals(action)) {
                    moveFiles(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_RENAME".equals(action)) {
                    renameFile(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_FILE_TRANSFER".equals(action)) {
                    transferFiles(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_SHARE_FILE_META".equals(action)) {
                    getShareFileMeta(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_UPDATE_HOT_RESOURCE_LIST"
                        .equals(action)) {
                    updateHotResourceList(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_UPDATE_CATEGORY_RESOURCE_LIST"
                        .equals(action)) {
                    updateCategoryResourceList(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_UPDATE_ALL_CATEGORY_RESOURCE_LIST"
                        .equals(action)) {
                    updateAllCategoryResourceList(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_ADD_REST_TASK"
                        .equals(action)) {
                    addRestTask(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_QUERY_REST_TASKS"
                        .equals(action)) {
                    queryRestTasks(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_QUERY_REST_TASKS_PROGRESS"
                        .equals(action)) {
                    queryRestTasksProgress(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_CANCEL_REST_TASK"
                        .equals(action)) {
                    cancelRestTask(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_SHARE_LIST_BY_ROOT".equals(action)) {
                    getShareListByRoot(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_STRENGTHEN_APP_LIST".equals(action)) {
                    getStrengthenAppList(intent, receiver, bduss);                    
                } else if ("com.baidu.netdisk.ACTION_GET_STRENGTHEN_APP_DETAIL".equals(action)) {
                    getStrengthenAppDetail(intent, receiver, bduss);               
                } else if ("com.baidu.netdisk.ACTION_GET_LOCATE_UPLOAD".equals(action)) {
                    getLocateUpload(intent, receiver, bduss);                    
                } else if ("com.baidu.netdisk.ACTION_LIST_REST_TASK".equals(action)) {
                    listRestTask(intent, receiver, bduss);                    
                } else if ("com.baidu.netdisk.ACTION_DELETE_REST_TASK".equals(action)) {
                    deleteRestTask(intent, receiver, bduss);                    
                } else if ("com.baidu.netdisk.ACTION_GET_FILE_META_INSERT_DB".equals(action)) {
                    getFileMetaInsertDb(intent, receiver, bduss);                    
                } else if ("com.baidu.netdisk.ACTION_SHORT_URL_INFO".equals(action)) {
                    handleShortUrl(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_CREATE_TASK".equals(action)) {
                    createQuotaTask(intent, receiver, bduss);
                } else if ("com.baidu.netdisk.ACTION_GET_FREE_QUOTA".equals(action)) {
                    sendFreeQuota(receiver, bduss);
                }
            } catch (RemoteException e) {
                NetdiskLog.verboseException(TAG, "", e);
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.baidu.netdisk.EXTRA_ERROR", e.getErrorCode());
                    receiver.send(2, bundle);
                }
            } catch (IOException e) {
                NetdiskLog.verboseException(TAG, "", e);
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("com.baidu.netdisk.ERROR_NETWORK", true);
                    receiver.send(2, bundle);
                }
            }
        } else {
            NetdiskLog.debug(TAG, "action cancel");
        }
    }

    /**
     * Does nothing without a receiver, not even the server call. When a directory extra is given
     * and that directory is being deleted or refreshed, it replies code 3 naming the busy action
     * instead of creating anything. The check runs under the same lock that getDirectoryFileList
     * and deleteFiles hold when they set those marks, but the creation itself happens outside it.
     */
    private void createDirectory(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        boolean isNoreName = intent.getBooleanExtra("com.baidu.netdisk.EXTRA_IS_NORE_NAME", false);
        String path = intent.getStringExtra("com.baidu.netdisk.EXTRA_PATH");
        String directory = intent.getStringExtra("com.baidu.netdisk.EXTRA_DIRECTORY");

        if (receiver != null) {
            FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(
                    bduss);
            synchronized (this) {
                if (!TextUtils.isEmpty(directory)) {
                    int deleteCode = fileSystemProviderHelper.getDeleteState(
                            getApplicationContext(), directory);
                    int refreshCode = fileSystemProviderHelper.getRefreshState(
                            getApplicationContext(), directory);
                    boolean isDeleting = fileSystemProviderHelper
                            .isDeleting(deleteCode);
                    boolean isRefresh = fileSystemProviderHelper.isRefreshing(refreshCode);
                    if (isDeleting || isRefresh) {
                        if (receiver != null) {
                            Bundle b = new Bundle();
                            b.putString("com.baidu.netdisk.EXTRA_RESULT",
                                    isDeleting ? "com.baidu.netdisk.ACTION_DELETE"
                                            : "com.baidu.netdisk.ACTION_GET_DIRECTORY_FILE_LIST");
                            receiver.send(3, b);
                        }
                        return;
                    }
                }
            }
            
            // A non-empty returned path is success and is sent as EXTRA_RESULT with code 1; an
            // empty or null path gives code 2.
            String result = dataManager.createDirectoryAndGetPath(path, isNoreName, bduss);
            if (!TextUtils.isEmpty(result)) {
                Bundle b = new Bundle();
                b.putString("com.baidu.netdisk.EXTRA_RESULT", result);
                receiver.send(1, b);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * Unlike createDirectory, this calls the server even without a receiver and makes no
     * busy-directory check. EXTRA_IS_INSERT_DB is read into isBackUp and passed as the last
     * argument.
     */
    private void createDirCheckExists(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        String path = intent.getStringExtra("com.baidu.netdisk.EXTRA_PATH");
        boolean isBackUp = intent.getBooleanExtra("com.baidu.netdisk.EXTRA_IS_INSERT_DB", false);
        boolean isNoreName = intent
                .getBooleanExtra("com.baidu.netdisk.EXTRA_IS_NORE_NAME", false);
        NetdiskLog.debug(TAG, "createBackupDir path=" + path + " isNorename"
                + isNoreName);
        String createPath = dataManager.createDirCheckExistsAndGetPath(path,
                isNoreName, bduss, isBackUp);
        if (receiver != null) {
            NetdiskLog.debug(TAG, "path=" + createPath);
            if (!TextUtils.isEmpty(createPath)) {
                Bundle b = new Bundle();
                b.putString("com.baidu.netdisk.EXTRA_RESULT", createPath);
                receiver.send(1, b);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * A count of zero or more is success and is sent as EXTRA_RESULT with code 1; a negative count
     * gives code 2.
     */
    private void searchFiles(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        final String fileName = intent
                .getStringExtra("com.baidu.netdisk.EXTRA_FILE_NAME");
        int nums = dataManager.searchRemote(fileName, "", true, bduss);
        if (receiver != null) {
            if (nums >= 0) {
                Bundle b = new Bundle();
                b.putInt("com.baidu.netdisk.EXTRA_RESULT", nums);
                receiver.send(1, b);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }
    
    // 获取强力应用列表
    private void getStrengthenAppList(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // Fetches the list only when the server version differs from the stored
        // strengthen_app_version. When checkVersionChanged returns false it has already replied:
        // code 1 for the same version, code 2 for version -1. The new version is stored only after
        // applyStrengthenAppList returns zero or more, and only inside the receiver branch, so
        // without a receiver the stored version stays as it was and the next call fetches again.
        final String type = intent.getStringExtra("com.baidu.netdisk.EXTRA_STRENGTHEN_APP_TYPE");
        NetdiskLog.info(TAG, "Strengthen : query version !");
        long version = dataManager.getResourceVersionThree(bduss);
        NetdiskLog.info(TAG, "Strengthen : version is :" + version);
        NetdiskLog.info(TAG, "Strengthen : local version is :" + ConfigStore2.getLong("strengthen_app_version", -1L));
        if (checkVersionChanged(version, "strengthen_app_version", receiver)) {
            NetdiskLog.info(TAG, "Strengthen : new ! version is :" + version);
            int nums = dataManager.applyStrengthenAppList(type, bduss);
            if (receiver != null) {
                if (nums >= 0) {
                    NetdiskLog.info(TAG, "Strengthen : geted ! :" + nums);
                    ConfigStore2.putLong("strengthen_app_version", version);
                    ConfigStore2.commit();
                    Bundle b = new Bundle();
                    b.putInt("com.baidu.netdisk.EXTRA_RESULT", nums);
                    receiver.send(1, b);
                } else {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        }
    }
    
    // 获取强力应用详情
    private void getStrengthenAppDetail(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // The id defaults to 0 when the extra is missing. The boolean from saveResourceAppDetail
        // maps straight to code 1 or code 2.
        int id = intent.getIntExtra("com.baidu.netdisk.EXTRA_ID", 0);
        boolean result = dataManager.saveResourceAppDetail(id, 1, bduss);
        if (receiver != null) {
            if (result) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    private void getCategoryFileList(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        // Pulls the category's file list page by page, 50 items per page ordered by time, for as
        // long as the signed-in account still has this bduss; switching accounts ends the loop
        // before the next page. Only the first page is reported to the receiver, so the caller
        // gets an answer while later pages keep loading.
        int category = intent.getIntExtra("com.baidu.netdisk.EXTRA_CATEGORY", -1);
        FileSystemProviderHelper helper = new FileSystemProviderHelper(bduss);
        final boolean isImage = helper.isImageCategory(category);

        int total = 0;

        int page = 1;
        boolean firstResult = true;
        while (bduss.equals(AccountUtils.getInstance().getBduss())) {
            int num = dataManager.getCategoryFileListRemote(category, page++, 50,
                    "time", true, true, -1,
                    bduss);
            NetdiskLog.debug(TAG, "getCategoryFileList " + "第"
                    + page + "次" + "请求结束");
            // The first page gives code 1 if its count is zero or more and code 2 otherwise. Later
            // pages are not reported, and a later page returning -1 ends the loop silently.
            if (firstResult) {
                firstResult = false;
                if (num >= 0 && receiver != null) {
                    receiver.send(1,
                            Bundle.EMPTY);
                } else if (receiver != null) {
                    receiver.send(
                            2,
                            Bundle.EMPTY);
                }
                NetdiskLog.debug(TAG, "getCategoryFileList 首次请求结束，返回"
                        + "UI结果，继续执行后续请求。");
            } else {
                if(num == -1) {
                    return;
                }
            }

            // The loop ends on any page whose count is not exactly 50. Image categories also stop
            // once more than 1000 items have arrived: with full pages the total is 1000 after page
            // 20, which is not more than 1000, and 1050 after page 21, which ends it. A first page
            // of -1 makes the total -1, which is not 50, so the method returns.
            total += num;
            if (isImage && total > 1000) {
                NetdiskLog.debug(TAG, "getCategoryFileList " +
                        "只拉取1000张图片,后面由全量diff获取");
                return;
            } else if (50 != num) {
                return;
            }
        }
        NetdiskLog.debug(TAG, "action cancel");
    }

    /**
     * Reloads one directory listing from the server into the file-system provider, in a fixed
     * order. Under the lock it checks the directory is not already refreshing or deleting and
     * marks it refreshing. On a forced refresh it applies the clear-cache operation, then pages
     * the listing in 50s. On a forced refresh with no failure it commits the refresh, and last it
     * resets the directory state. The receiver hears only about the first page.
     */
    private void getDirectoryFileList(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        final String fileName = intent.getStringExtra("com.baidu.netdisk.EXTRA_FILE_NAME");
        final boolean isNotForceRefresh
                = intent.getBooleanExtra("com.baidu.netdisk.EXTRA_IS_NOT_FORCE_REFRESH", false);
        // Requests from a signed-out or different account are dropped with no reply.
        if (bduss.equals(AccountUtils.getInstance().getBduss())) {

            final FileSystemProviderHelper helper
                    = new FileSystemProviderHelper(bduss);
            // The check and the mark happen in one synchronized block, so two threads cannot both
            // mark the same directory. If the mark itself fails, the method replies code 2 and
            // returns without resetting state.
            synchronized (this) {
                try {
                    if (isRefreshing(receiver, fileName, helper)) {
                        return;
                    }
                    helper.markDirectoryRefreshing(getApplicationContext(), fileName);
                } catch(android.os.RemoteException e) {
                    NetdiskLog.errorException(TAG, "", e);
                    if (receiver != null) {
                        receiver.send(2, Bundle.EMPTY);
                    }
                    return;
                } catch (OperationApplicationException e) {
                    NetdiskLog.errorException(TAG, "", e);
                    if (receiver != null) {
                        receiver.send(2, Bundle.EMPTY);
                    }
                    return;
                } catch (IllegalStateException e) {
                    NetdiskLog.errorException(TAG, "", e);
                    if (receiver != null) {
                        receiver.send(2, Bundle.EMPTY);
                    }
                    return;
                }
            }
            NetdiskLog.debug(TAG, "getDirectoryFileList " +
                    "修改文件夹" + fileName + "状态结束");
            // One parser, built with the content resolver and isNotForceRefresh, is reused for
            // every page of this request.
            GetDirectoryFileListParser parser
                    = new GetDirectoryFileListParser(getContentResolver(),
                    bduss, isNotForceRefresh);

            ArrayList<ContentProviderOperation> operations
                    = new ArrayList<ContentProviderOperation>(2);

            // On a forced refresh the directory cache is cleared before the first page; a failure
            // here resets the directory state and replies code 2.
            if(!isNotForceRefresh) {
                try {
                    operations.add(helper.newClearDirectoryCacheOperation(fileName));
                    getContentResolver().applyBatch(FileSystemContract.AUTHORITY,
                            operations);
                } catch (android.os.RemoteException e) {
                    NetdiskLog.errorException(TAG, "", e);
                    clearDirectoryCache(fileName, helper);
                    if (receiver != null) {
                        receiver.send(2, Bundle.EMPTY);
                    }
                    return;
                } catch (OperationApplicationException e) {
                    NetdiskLog.errorException(TAG, "", e);
                    clearDirectoryCache(fileName, helper);
                    if (receiver != null) {
                        receiver.send(2, Bundle.EMPTY);
                    }
                    return;
                } catch (IllegalStateException e) {
                    NetdiskLog.errorException(TAG, "", e);
                    clearDirectoryCache(fileName, helper);
                    if (receiver != null) {
                        receiver.send(2, Bundle.EMPTY);
                    }
                    return;
                }
            }
            NetdiskLog.debug(TAG, "getDirectoryFileList " +
                    "清空缓存结束");
            // From here on, every return and rethrow first calls clearDirectoryCache so the
            // refreshing mark does not outlive this request. After a failure total stays at -1,
            // which later skips the commit step.
            boolean firstResult = true;
            int total = 0;
            int page = 1;
            while (true) {
                // Checked before each page, so an account switch during the listing stops before
                // the next request and resets the directory state; no further reply is sent in
                // that case.
                if (!bduss.equals(AccountUtils.getInstance().getBduss())) {
                    clearDirectoryCache(fileName, helper);
                    NetdiskLog.debug(TAG, "action cancel");
                    return;
                }
                int num;
                try {
                    num = dataManager.getDirectoryFileListRemote(fileName, page++, 50,
                            "time", true, true,
                            bduss, parser);
                } catch (IOException e) {
                    clearDirectoryCache(fileName, helper);
                    throw e;
                } catch (RemoteException e) {
                    clearDirectoryCache(fileName, helper);
                    throw e;
                }
                NetdiskLog.debug(TAG, "getDirectoryFileList " + "第"
                        + (page-1) + "次" + "请求结束");
                // After the first page the receiver gets code 1 with whether the directory exists
                // in the provider. It gets code 2 if that page failed or the existence check threw
                // IllegalStateException. Later pages only change total.
                if (firstResult) {
                    firstResult = false;
                    if (num >= 0) {
                        try{
                            boolean isExist = helper.isFileExist(getApplicationContext(), fileName);
                            NetdiskLog.debug(TAG, "isDirectory " + fileName + " Exist:" + isExist);
                            if (receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("com.baidu.netdisk.EXTRA_RESULT", isExist);
                                receiver.send(1, bundle);
                            }
                        }catch (IllegalStateException e){
                            NetdiskLog.errorException(TAG, "isFileExist", e);
                            total = -1;
                            if (receiver != null) {
                                receiver.send(2, Bundle.EMPTY);
                            }
                            break;
                        }
                    } else {
                        total = -1;
                        if (receiver != null) {
                            receiver.send(2, Bundle.EMPTY);
                        }
                        break;
                    }
                } else {
                    if(num == -1) {
                        total = -1;
                        break;
                    }
                }

                // A page of exactly 50 entries asks for another page, and anything else ends the
                // loop. For example, pages of 50, 50 and 3 entries make three requests and give a
                // total of 103.
                total += num;
                if (50 != num) {
                    break;
                }
            }

            // The commit and a second cache clear run in one batch, only for a forced refresh
            // whose pages all succeeded. If this batch fails, the state is reset and the method
            // returns with no reply, since the receiver already has its answer from the first
            // page.
            if(!isNotForceRefresh && total >= 0) {
                operations.clear();
                try {
                    operations.add(helper.newCommitRefreshOperation(fileName));
                    operations.add(helper.newClearDirectoryCacheOperation(fileName));
                    ContentProviderResult[] results
                            = getContentResolver().applyBatch(FileSystemContract.AUTHORITY,
                            operations);
                    if(results.length > 0) {
                        NetdiskLog.debug(TAG, "清除强刷"
                                + fileName + "缓存成功");
                    }
                } catch (android.os.RemoteException e) {
                    NetdiskLog.errorException(TAG, "", e);
                    clearDirectoryCache(fileName, helper);
                    return;
                } catch (OperationApplicationException e) {
                    NetdiskLog.errorException(TAG, "", e);
                    clearDirectoryCache(fileName, helper);
                    return;
                }
            }

            // Reached on each path that did not return earlier, including a failed later page, so
            // the refreshing mark is removed here.
            clearDirectoryCache(fileName, helper);
            NetdiskLog.debug(TAG, "getDirectoryFileList finish");
        } else {
            NetdiskLog.debug(TAG, "action cancel");
        }
    }

    /**
     * Returns true after replying code 3 when the path is marked as deleting or refreshing.
     * EXTRA_RESULT then names the busy action, and deleting wins when both marks are set. Returns
     * false and sends nothing when the path is free. Callers that set a mark afterwards call this
     * under synchronized(this), so no other request can mark the path in between.
     */
    private boolean isRefreshing(ResultReceiver receiver, String fileName,
            FileSystemProviderHelper helper) {
        int deleteCode = helper.getDeleteState(getApplicationContext(), fileName);
        int refreshCode = helper.getRefreshState(getApplicationContext(), fileName);
        boolean isDeleting = helper.isDeleting(deleteCode);
        boolean isRefresh = helper.isRefreshing(refreshCode);
        if (isDeleting || isRefresh) {
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString(
                        "com.baidu.netdisk.EXTRA_RESULT",
                        isDeleting ? "com.baidu.netdisk.ACTION_DELETE"
                                : "com.baidu.netdisk.ACTION_GET_DIRECTORY_FILE_LIST");
                receiver.send(3, bundle);
            }
            NetdiskLog.debug(TAG, "正在强刷" + fileName + ",本次刷新取消");
            return true;
        }
        return false;
    }

    /**
     * Resets the directory's refresh state through the provider helper. Provider errors are only
     * logged, so cleanup during failure handling does not replace the original error or result.
     */
    private void clearDirectoryCache(String path,
            final FileSystemProviderHelper helper) {
        try {
            helper.resetDirectoryState(getApplicationContext(), path);
        } catch(android.os.RemoteException e) {
            NetdiskLog.errorException(TAG, "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.errorException(TAG, "", e);
        }
    }

    /**
     * A null collection is failure and gives code 2. Otherwise the collection is copied into a
     * CategoryInfo array, because Bundle stores parcelable arrays rather than collections, and
     * sent with code 1; an empty collection still gives code 1 with an empty array.
     */
    private void sendCategoriesInfo(final ResultReceiver receiver,
            final String bduss) throws RemoteException, IOException {
        Collection<CategoryInfo> docCategoryInfo = dataManager
                .getCategoryInfoRemote(bduss);
        if (receiver != null) {
            if (docCategoryInfo == null) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                CategoryInfo[] infos = docCategoryInfo
                        .toArray(new CategoryInfo[docCategoryInfo.size()]);
                NetdiskLog.debug(TAG, "infos:" + infos);
                Bundle b = new Bundle();
                b.putParcelableArray("com.baidu.netdisk.EXTRA_RESULT", infos);
                receiver.send(1, b);
            }
        }
    }

    private void sendQuota(final ResultReceiver receiver, final String bduss)
            throws RemoteException, IOException {
        // A null Quota gives code 2. No local state is changed either way.
        Quota quota = dataManager.getQuotaRemote(bduss);
        if (receiver != null) {
            if (quota == null) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                Bundle b = new Bundle();
                b.putParcelable("com.baidu.netdisk.EXTRA_RESULT", quota);
                receiver.send(1, b);
            }
        }
    }

    /**
     * Reports the free-quota task EXTRA_TASK_TYPE as done. The outcome is kept under
     * "com.baidu.netdisk.ACTION_CREATE_TASK" + type: 1 done (not asked again), -1 refused by the
     * server (asked again when the network comes back); on success the settings screen hears
     * it (its quota grew) and the receiver gets 1.
     */
    private void createQuotaTask(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        int type = intent.getIntExtra("com.baidu.netdisk.EXTRA_TASK_TYPE", 0);
        String key = "com.baidu.netdisk.ACTION_CREATE_TASK" + type;
        // Only a server RemoteException stores -1 under the task key. Security and JSON failures
        // are wrapped in IOException, leave the stored value as it was, and are reported by
        // handleIntent as network errors.
        try {
            new FileSystemApi(bduss).createTask(intent.getStringExtra("com.baidu.netdisk.EXTRA_UID"), type);
        } catch (RemoteException e) {
            ConfigStore2.putInt(key, -1);
            ConfigStore2.commit();
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Reached only when createTask returned without throwing. The broadcast action is the
        // package name followed by the ACTION_CREATE_TASK string, so only receivers registered for
        // that combined name hear it.
        ConfigStore2.putInt(key, 1);
        ConfigStore2.commit();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                new Intent(getPackageName() + "com.baidu.netdisk.ACTION_CREATE_TASK"));
        if (receiver != null) {
            receiver.send(1, Bundle.EMPTY);
        }
    }

    /** EXTRA_RESULT true while the free-quota tasks have granted nothing yet. */
    private void sendFreeQuota(ResultReceiver receiver, String bduss) throws RemoteException, IOException {
        // Failures of every kind reach the receiver through handleIntent's catch blocks, and a
        // successful call with a receiver replies code 1, so the boolean is the only result the
        // caller reads.
        boolean empty;
        try {
            empty = new FileSystemApi(bduss).getFreeQuota();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (receiver != null) {
            Bundle b = new Bundle();
            b.putBoolean("com.baidu.netdisk.EXTRA_RESULT", empty);
            receiver.send(1, b);
        }
    }

    private void sendAccountThirdInfo(final ResultReceiver receiver,
            final String bduss) throws RemoteException, IOException {
        // A null result gives code 2; otherwise the parcelable info is sent with code 1.
        AccountThirdInfo accountthird = dataManager.fetchAccountThirdInfo(bduss);
        if (receiver != null) {
            if (accountthird == null) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                Bundle b = new Bundle();
                b.putParcelable("com.baidu.netdisk.EXTRA_RESULT", accountthird);
                receiver.send(1, b);
            }
        }
    }

    private void sendAppActivate2(final ResultReceiver receiver,
            final String bduss) throws RemoteException, IOException {
        // Activation is sent on each request until one send succeeds: the activated flag is set
        // only when sendAppActivateRemote returns true, and once it is set, every later request
        // returns here. No reply goes to the receiver on any path, and bduss may not match the
        // current account, since handleIntent skips that check for this action.
        if (NetDiskUtils.isActivated()) {
            NetdiskLog.debug(TAG, "isActivited:: 已激活过，取消发送");
            return;
        }
        boolean success = dataManager.sendAppActivateRemote(bduss);
        if (success) {
            NetDiskUtils.setActivated(true);
        }
        NetdiskLog.debug(TAG, "isActivited::sendAppActivate::sendAppActivate()");
    }

    private void sendActive(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        // Does nothing without an action-type extra. channel_id and bind_uid come from
        // ConfigStore2 and stay null when absent.
        if (intent == null
            || !intent.hasExtra("com.baidu.netdisk.extra.ACTIVE_ACTION_TYPE")) {
            return;
        }
        String actionType = intent.getStringExtra("com.baidu.netdisk.extra.ACTIVE_ACTION_TYPE");

        String channelId = null;
        if(ConfigStore2.has("channel_id")) {
            channelId = ConfigStore2.getString("channel_id");
        }
        String bindUid = null;
        if (ConfigStore2.has("bind_uid")) {
            bindUid = ConfigStore2.getString("bind_uid");
        }

        // The once-a-day skip applies only when both channel_id and bind_uid are non-empty; it
        // compares today's formatted date with the string stored under the action type. If the
        // stored value equals today's date and both ids are present, the method returns here; if
        // either id is missing, the request is sent even if it was already sent today. Nothing in
        // this method writes that stored date.
        String today = NetDiskUtils.formatDate(System.currentTimeMillis());
        String old = ConfigStore2.getString(actionType);
        NetdiskLog.debug(TAG, "day::" + today + ":" + actionType + ":" + old);
        if (!NetDiskUtils.isNullOrEmpty(channelId)
                && !NetDiskUtils.isNullOrEmpty(bindUid)) {
            if (today.equals(old)) {
                NetdiskLog.debug(TAG, "isActivited:: 已发送过日活，取消发送");
                return;
            }
        }

        dataManager.sendActiveRemote(bduss, actionType, channelId, bindUid);

    }
    
    /**
     * Makes the same send as sendActive, but the channel id and bind uid come from the intent
     * extras and there is no daily skip, so each push intent sends once. Missing extras are passed
     * as null.
     */
    private void sendActivePush(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        if (intent == null
                || !intent.hasExtra("com.baidu.netdisk.extra.ACTIVE_ACTION_TYPE")) {
            return;
        }
        String actionType = intent.getStringExtra("com.baidu.netdisk.extra.ACTIVE_ACTION_TYPE");
        String channelId = null;
        channelId = intent.getStringExtra("com.baidu.netdisk.extra.EXTRA_ACTIVE_CHANNEL_ID");
             
        String bindUid = null;
        bindUid = intent.getStringExtra("com.baidu.netdisk.extra.EXTRA_ACTIVE_BIND_UID");
        
        dataManager.sendActiveRemote(bduss, actionType, channelId, bindUid);

    }

    /**
     * EXTRA_PATH must be present, or the reply is code 2 with no server call. When extras are
     * missing, the defaults are share type 3, an empty receiver list and a null password.
     */
    private void shareFiles(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        if(!intent.hasExtra("com.baidu.netdisk.EXTRA_PATH")) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
        } else {
            final int shareType = intent.getIntExtra("com.baidu.netdisk.EXTRA_SHARE", 3);
            final ArrayList<String> paths = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH");

            final ArrayList<String> receivers;	//分享给谁
            if(intent.hasExtra("com.baidu.netdisk.EXTRA_SHARE_RECEIVERS")) {
                receivers = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_SHARE_RECEIVERS");
            } else {
                receivers = new ArrayList<String>();
            }

            final String password;	//加密的Url链接需要添加密码
            if(intent.hasExtra("com.baidu.netdisk.EXTRA_PASSWORD")) {
                password = intent.getStringExtra("com.baidu.netdisk.EXTRA_PASSWORD");
            } else {
                password = null;
            }

            // Success needs a non-null pair whose first value is non-empty. That string goes out
            // as Intent.EXTRA_TEXT and the pair's boolean as EXTRA_RESULT, with code 1.
            Pair<String, Boolean> result = dataManager.shareRemote(paths, shareType, receivers, password, bduss);
            if(receiver != null) {
                if(result == null || TextUtils.isEmpty(result.first)) {
                    receiver.send(2, Bundle.EMPTY);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(Intent.EXTRA_TEXT, result.first);
                    bundle.putBoolean("com.baidu.netdisk.EXTRA_RESULT", result.second);
                    receiver.send(1, bundle);
                }
            }
        }
    }

    /**
     * Nothing happens without a receiver, because the result only goes back through
     * CheckUpgradeCallback. isAutoCheck chooses appLaunchCheckUpdate over checkUpdate2. bduss is
     * not used, and no checked exception is declared, so handleIntent's catch blocks never reply
     * for this action.
     */
    private void checkUpgrade(final ResultReceiver receiver,
            final String bduss, final boolean isAutoCheck) {
        if (receiver != null) {
            CheckUpgradeCallback callback = new CheckUpgradeCallback(this,
                    receiver);
            NetdiskLog.debug(TAG, "checkUpgradeOEM");
            if (isAutoCheck) {
                UpgradeDelegate.appLaunchCheckUpdate(this, callback);
            } else {
                UpgradeDelegate.checkUpdate2(this, callback);
            }
        }
    }

    private void checkLogConfig(final ResultReceiver receiver,
            final String bduss) throws RemoteException, IOException {
        // Returns early, with no reply, while an existing LogCtrl reports readState() true, so no
        // new config is fetched in that state.
        LogCtrl logctrl = LogCtrl.getLogCtrlInstance();
        if (logctrl != null && logctrl.readState()) {
            NetdiskLog.warn(TAG, "logctrl.readState(): " + logctrl.readState());
            return;
        }

        LogConfig logConfig = dataManager.getLogConfig2(bduss);
        if (logConfig != null) {
            NetdiskLog.warn(TAG, "onReceiveResult::logConfig::"
                    + logConfig.toString());
            // lastCheckTime is stamped before saving, so the stored copy records this check.
            logConfig.lastCheckTime = System.currentTimeMillis();
            LogConfigManager.saveLogConfig(logConfig);

            NetdiskLog.warn("LOGCTRL", "uid = "
                    + AccountUtils.getInstance().getUid());
            NetdiskLog.warn("LOGCTRL", "devid = " + AppConfig.accountName);

            // The config applies to this device when its userId equals the signed-in uid, when its
            // deviceId equals AppConfig.accountName, or when its deviceId is the wildcard "*". An
            // empty uid never matches.
            boolean uidFilter = false;
            String uid = AccountUtils.getInstance().getUid();
            if (!TextUtils.isEmpty(uid)) {
                uidFilter = uid.equals(logConfig.userId);
            }

            boolean devidFilter = AppConfig.accountName
                    .equals(logConfig.deviceId);
            boolean filterAll = "*"
                    .equals(logConfig.deviceId);
            if (uidFilter || devidFilter || filterAll) {
                // Upload starts only inside the window from startTime to startTime plus
                // logDuration. With logDuration 3600000 and startTime 600000 ms ago, 600000 <
                // 3600000, so the upload starts; a logDuration of 0 or less never starts one. The
                // upload reads the config back from LogConfigManager, which is the copy saved
                // above.
                if (logConfig.logDuration > 0
                        && System.currentTimeMillis() - logConfig.startTime < logConfig.logDuration) {
                    LogCtrl uploadlogctrl = LogCtrl.getLogCtrl(bduss);
                    uploadlogctrl.startLogUpload(LogConfigManager.readLogConfig());
                }
            }
            NetdiskLog.debug(TAG,
                    "onReceiveResult::readLogConfigs::"
                            + LogConfigManager.readLogConfig().toString());

        } else {
            NetdiskLog.debug(TAG, "onReceiveResult::logConfig::null");
        }
        // The reply depends only on whether a config was fetched, not on whether it matched this
        // device or started an upload.
        if (receiver != null) {
            if (logConfig != null) {
                Bundle b = new Bundle();
                b.putParcelable("com.baidu.netdisk.EXTRA_RESULT", logConfig);
                receiver.send(1, b);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * Deletes on the server, then mirrors the deletion locally. Under the lock it refuses with
     * code 3 if the containing directory is busy, and otherwise marks the paths as deleting. On
     * every exit, including the busy-directory return, the finally block resets the mark for
     * whatever remains in paths.
     */
    private void deleteFiles(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        ArrayList<String> paths = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH");
        String directory = intent.getStringExtra("com.baidu.netdisk.EXTRA_DIRECTORY");
        NetdiskLog.debug(TAG, "paths.size():"+paths.size());
        final FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(bduss);
        try {
            synchronized (this) {
                if (!TextUtils.isEmpty(directory)
                        && isRefreshing(receiver, directory, fileSystemProviderHelper)) {
                    return;
                }
                fileSystemProviderHelper
                        .markDeleting(getApplicationContext(), paths);
            }
            List<String> deleted;
            try {
                // Server and network failures reset the deleting marks and rethrow, so
                // handleIntent replies code 2.
                deleted = dataManager.deleteFilesRemote(paths, bduss);
            } catch (IOException e) {
                clearCacheForPaths(paths, fileSystemProviderHelper);
                throw e;
            } catch (RemoteException e) {
                clearCacheForPaths(paths, fileSystemProviderHelper);
                throw e;
            }
            // Only the paths the server reports as deleted are removed locally, children first and
            // then the entries themselves, along with their cached files. A null list skips all
            // local changes.
            if (deleted != null) {
                NetdiskLog.debug(TAG, "deletedSuccessPaths.size():"+deleted.size());
                fileSystemProviderHelper.deleteChildren(getApplicationContext(), deleted);
                fileSystemProviderHelper
                        .deleteFiles(getApplicationContext(), deleted);
                CacheFileUtil.deleteCacheFiles(deleted, getApplicationContext());
            }
            if (receiver == null) {
                return;
            }
            // removeAll removes the deleted paths from the list in place, and code 1 is sent only
            // when no requested path remains.
            // The finally block then resets the deleting mark only for paths that stayed. If there
            // is no receiver, the method returns before this line and all paths get reset.
            boolean allSucceed = deleted != null && paths.removeAll(deleted) && paths.isEmpty();
            if (allSucceed) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        } catch(android.os.RemoteException e) {
            NetdiskLog.errorException(TAG, "", e);
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
        } catch (OperationApplicationException e) {
            NetdiskLog.errorException(TAG, "", e);
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
        } finally {
            clearCacheForPaths(paths, fileSystemProviderHelper);
        }
    }

    /**
     * Resets the deleting mark on the given paths through the provider helper. Both provider
     * exceptions are ignored without logging, so this step cannot fail a delete request.
     */
    private void clearCacheForPaths(ArrayList<String> paths,
            FileSystemProviderHelper fileSystemProviderHelper) {
        try {
            fileSystemProviderHelper
                    .resetDeleting(getApplicationContext(), paths);
        } catch (android.os.RemoteException e) {
        } catch (OperationApplicationException e) {
        }
    }

    /**
     * Continues the diff from the cursor stored by FileDiffOperator, and diffAndStoreCursor
     * returns the outcome. With a receiver, 1 gives code 1, -1 gives code 2, and any other value
     * calls FileSystemServiceHelper.startDiff again with the same receiver. Without a receiver,
     * only a result of 0 leads to startDiff, and any other result ends quietly.
     */
    private void runDiff(ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        String cursor = FileDiffOperator.getCursor();
        int result = dataManager.diffAndStoreCursor(cursor, bduss);
        if (result == 0 || receiver != null) {
            if (result == 1) {
                receiver.send(1, Bundle.EMPTY);
            } else if (result == -1) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                FileSystemServiceHelper.startDiff(getApplicationContext(),
                        receiver);
            }
        }
    }

    /**
     * EXTRA_PATH is required. A null pair from getVideoFileMetaRemote gives code 2; otherwise the
     * reply carries the pair's string list and, under EXTRA_DURATIONS, its integer list.
     */
    private void getVideoFileMeta(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        if (!intent.hasExtra("com.baidu.netdisk.EXTRA_PATH")) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
        } else {
            ArrayList<String> paths = intent
                    .getStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH");
            Pair<ArrayList<String>, ArrayList<Integer>> p = dataManager
                    .getVideoFileMetaRemote(paths, bduss);
            if (receiver != null) {
                if (p != null) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("com.baidu.netdisk.EXTRA_RESULT", p.first);
                    bundle.putStringArrayList("com.baidu.netdisk.EXTRA_DLINKS", p.first);
                    bundle.putIntegerArrayList("com.baidu.netdisk.EXTRA_DURATIONS",
                            p.second);
                    receiver.send(1, bundle);
                } else {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        }
    }

    /**
     * Same shape as getVideoFileMeta, but the whole GetMetaResponse is returned as one parcelable.
     */
    private void getFileMeta(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        if (!intent.hasExtra("com.baidu.netdisk.EXTRA_PATH")) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
        } else {
            ArrayList<String> paths = intent
                    .getStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH");
            GetMetaResponse response = dataManager.getFileMetaRemote(paths,
                    bduss);
            if (receiver != null) {
                if (response != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("com.baidu.netdisk.EXTRA_RESULT", response);
                    receiver.send(1, bundle);
                } else {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        }
    }

    /**
     * Makes no server call and sends no reply. The intent's data Uri and the
     * video_player_from_transfer_list flag go to VideoPlayerPluginManager together with two fixed
     * false arguments.
     */
    private void retryInstallVideoPlugin(Intent intent) {
        boolean isVideoTransfer = intent.getBooleanExtra("video_player_from_transfer_list", false);
        VideoPlayerPluginManager.getInstance().retryInstallPlugin(getApplicationContext(), false, false,
                intent.getData(), isVideoTransfer);
    }

    /**
     * Unlike deleteFiles, this marks nothing and does not run the busy check under the lock. A
     * null response list gives code 2 with no local change.
     */
    private void moveFiles(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        ArrayList<String> paths = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH");
        ArrayList<String> names = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_FILE_NAME");
        final String directory = intent.getStringExtra("com.baidu.netdisk.EXTRA_DIRECTORY");
        String dest = intent.getStringExtra("com.baidu.netdisk.EXTRA_DEST");

        FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(bduss);
        if (!TextUtils.isEmpty(directory)
                && isRefreshing(receiver, directory, fileSystemProviderHelper)) {
            return;
        }
        ArrayList<InfoResponse> infoResponses = dataManager.moveRemote(paths, names, dest, bduss);
        if (infoResponses == null) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
            return;
        }

        // Each path named in the returned InfoResponse list is dropped from paths, and only the
        // remaining paths are moved locally. For example, moving a, b and c with one response for
        // b moves a and c in the provider and replies code 2 with that response and the
        // destination.
        for (InfoResponse info : infoResponses) {
            if (paths.contains(info.path)) {
                paths.remove(info.path);
            }
        }
        // Children of the moved paths are deleted first. Then one move operation per path is
        // applied as a single batch; a failed batch is only logged, and the reply still goes out.
        fileSystemProviderHelper.deleteChildren(getApplicationContext(), paths);

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (String path : paths) {
            operations.add(fileSystemProviderHelper.newMoveOperation(path, dest));
        }
        try {
            getContentResolver().applyBatch(FileSystemContract.AUTHORITY,
                    operations);
        } catch(android.os.RemoteException e) {
            NetdiskLog.errorException(TAG, "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.errorException(TAG, "", e);
        }
        CacheFileUtil.deleteCacheFiles(paths, getApplicationContext());

        // Code 1 only when the server named no path; otherwise code 2 with the responses and the
        // destination.
        if (receiver != null) {
            if (infoResponses.isEmpty()) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("com.baidu.netdisk.EXTRA_RESULT",
                        infoResponses);
                bundle.putString("com.baidu.netdisk.EXTRA_DEST", dest);
                receiver.send(2, bundle);
            }
        }
    }

    /**
     * Like moveFiles, this checks the containing directory without a lock. The return value of
     * renameRemote is not used, so server failures show up only as exceptions, which handleIntent
     * handles.
     */
    private void renameFile(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        String path = intent.getStringExtra("com.baidu.netdisk.EXTRA_PATH");
        String name = intent.getStringExtra("com.baidu.netdisk.EXTRA_FILE_NAME");
        String directory = intent.getStringExtra("com.baidu.netdisk.EXTRA_DIRECTORY");

        FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(bduss);
        if (!TextUtils.isEmpty(directory)
                && isRefreshing(receiver, directory, fileSystemProviderHelper)) {
            return;
        }

        dataManager.renameRemote(path, name, bduss);
        // The new path is the parent path joined directly to the new name; no separator is added
        // here.
        String dest = PathUtils.getParentPath(path) + name;

        if (TextUtils.isEmpty(dest)) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
            return;
        }

        // The old path's children are deleted and the entry is renamed in one batch, whose failure
        // is only logged. The old path's cache files are removed before code 1 is sent.
        ArrayList<String> paths = new ArrayList<String>(1);
        paths.add(path);
        fileSystemProviderHelper.deleteChildren(getApplicationContext(), paths);

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                1);
        operations.add(fileSystemProviderHelper.newRenameOperation(path, dest, name));
        try {
            getContentResolver().applyBatch(
                    FileSystemContract.AUTHORITY, operations);
        } catch(android.os.RemoteException e) {
            NetdiskLog.errorException(TAG, "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.errorException(TAG, "", e);
        }

        CacheFileUtil.deleteCacheFiles(paths, getApplicationContext());

        if (receiver != null) {
            receiver.send(1, Bundle.EMPTY);
        }
    }

    /**
     * Copies shared files into dest. A null response list gives code 2 with no lists.
     */
    private void transferFiles(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {

        ArrayList<String> paths = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH");
        String uk = intent.getStringExtra("com.baidu.netdisk.EXTRA_UK");
        String shareId = intent.getStringExtra("com.baidu.netdisk.EXTRA_SHARE_ID");
        String dest = intent.getStringExtra("com.baidu.netdisk.EXTRA_DEST");

        List<InfoResponse> infoResponses = dataManager.transferFileRemote(paths, dest, uk, shareId,
            bduss);

        if (infoResponses == null) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
            return;
        }

        ArrayList<String> successPaths = new ArrayList<String>();
        ArrayList<InfoResponse> failPaths = new ArrayList<InfoResponse>();
        // errno 0 marks a success. For example, responses with errno 0, 0 and 5 give two success
        // paths and one failure, so the reply is code 2 carrying both lists. With no failures the
        // reply is code 1, with only the success paths under EXTRA_RESULT.
        for (InfoResponse info : infoResponses) {
            if (info.errno == 0) {
                successPaths.add(info.path);
            } else {
                failPaths.add(info);
            }
        }

        if (receiver != null) {
            if (failPaths.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("com.baidu.netdisk.EXTRA_RESULT",
                    successPaths);
                receiver.send(1, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("com.baidu.netdisk.EXTRA_RESULT_SUCCESS",
                    successPaths);
                bundle.putParcelableArrayList("com.baidu.netdisk.EXTRA_RESULT_FAILED",failPaths);
                receiver.send(2, bundle);
            }
        }
    }

    /**
     * Reads one file's metadata from a share given by uk and share id; a null File gives code 2.
     */
    private void getShareFileMeta(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {

        String path = intent.getStringExtra("com.baidu.netdisk.EXTRA_PATH");
        String uk = intent.getStringExtra("com.baidu.netdisk.EXTRA_UK");
        String shareId = intent.getStringExtra("com.baidu.netdisk.EXTRA_SHARE_ID");

        File file = dataManager.getShareFileMetaRemote(uk, shareId, path,
                bduss);
        if (receiver != null) {
            if (file == null) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.baidu.netdisk.EXTRA_RESULT", file);
                receiver.send(1, bundle);
            }
        }
    }

    /**
     * Refreshes the hot resource list only when the server version has changed. The stored version
     * advances when the new list is empty or the insert succeeds, so after a failed insert the
     * next call fetches again. A null list gives code 2 and leaves the version alone.
     */
    private void updateHotResourceList(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        long version = dataManager.getResourceVersionOne(bduss);
        if (checkVersionChanged(version, "hot_resource_version", receiver)) {
            List<ResourceInfo> infos = dataManager.getHostResourceInfoes2(bduss);
            if (infos == null) {
                if (receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                }
                return;
            }
            if (infos.isEmpty()) {
                ConfigStore2.putLong("hot_resource_version", version);
                ConfigStore2.commit();
                if (receiver != null) {
                    receiver.send(1, Bundle.EMPTY);
                }
                return;
            }
            boolean success = new ResourcesProviderHelper(bduss).insertResources(
                    getApplicationContext(), infos);
            if(success) {
                ConfigStore2.putLong("hot_resource_version", version);
                ConfigStore2.commit();
            }
            if (receiver != null) {
                if (success) {
                    receiver.send(1, Bundle.EMPTY);
                } else {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        }
    }

    /**
     * Returns true without replying when the version differs from the stored one. Otherwise it
     * replies itself and returns false: code 2 when the server gave -1, code 1 when nothing
     * changed. For example, stored 7 and server 7 gives code 1 and false, while stored 7 and
     * server 8 returns true and leaves the reply to the caller.
     */
    private boolean checkVersionChanged(long version, String key,
            ResultReceiver receiver) {
        if (version == -1) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
            return false;
        }
        if (version != ConfigStore2.getLongValue(key)) {
            return true;
        }
        if (receiver != null) {
            receiver.send(1, Bundle.EMPTY);
        }
        return false;
    }

    /**
     * Refreshes categories in ResourceCategoryEnum declaration order and stops at the first one
     * that fails. Categories already refreshed keep their new data and stored versions, so a later
     * run skips them if the server version is unchanged.
     */
    private void updateAllCategoryResourceList(Intent intent,
            ResultReceiver receiver, String bduss) throws RemoteException, IOException {
        ResourceCategoryEnum[] resourceCategoryEnums = ResourceCategoryEnum.values();
        boolean success = true;
        for (ResourceCategoryEnum category : resourceCategoryEnums) {
            if (!refreshCategory(bduss,category.getCategory())) {
                success = false;
                break;
            }
        }
        if (receiver != null) {
            if (success) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * A version of -1 is failure, and an unchanged version counts as success without fetching.
     * Otherwise the list is fetched and applied, and the version is stored only when that
     * succeeds.
     */
    private boolean refreshCategory(String bduss, int category)
            throws RemoteException, IOException {
        long version = dataManager.getResourceVersionTwo(category, bduss);
        boolean success = false;
        if (version != -1) {
            // MessageFormat formats the category as a number, so category 3 gives
            // resource_category_version_3, while values of 1000 or more would get the locale's
            // grouping separator inside the key.
            String key = MessageFormat.format("resource_category_version_{0}",
                    Integer.valueOf(category));
            if (version == ConfigStore2.getLongValue(key)) {
                success = true;
            } else {
                List<ResourceInfo> infos = dataManager
                        .getCategoryResourceInfoes2(category, bduss);
                success = updateCategoryResources(bduss, category, infos);
                if(success) {
                    ConfigStore2.putLong(key, version);
                    ConfigStore2.commit();
                }
            }
        }
        return success;
    }

    /**
     * A non-empty list goes to deleteResourcesWithSelection, scoped by the selection category=?,
     * and its result is returned. An empty list counts as success with nothing changed, and null
     * counts as failure.
     */
    private boolean updateCategoryResources(String bduss, int category,
            List<ResourceInfo> infos) {
        if (CollectionUtils.isNotEmpty(infos)) {
            return new ResourcesProviderHelper(bduss).deleteResourcesWithSelection(
                    getApplicationContext(),
                    infos,
                    "category=?",
                    new String[] { String.valueOf(category) });
        } else if (infos == null || !infos.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    private void updateCategoryResourceList(Intent intent,
            ResultReceiver receiver, String bduss) throws RemoteException, IOException {
        // The category defaults to 1 when the extra is missing, and the reply follows the result
        // of refreshCategory.
        int category = intent.getIntExtra("com.baidu.netdisk.EXTRA_RESOURCE_CATEGORY", 1);
        boolean success = refreshCategory(bduss, category);

        if (receiver != null) {
            if (success) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    
    //  添加任务
    private void addRestTask(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // 从UI参数中获取任务信息
        RestTaskInfo restTaskInfo = intent.getParcelableExtra("com.baidu.netdisk.EXTRA_REST_TASK_INFO");
        // 添加任务
        AddRestTaskResponse addRestTaskResponse = dataManager.addRestTaskRemote(bduss, restTaskInfo);
        // 将结果返回给UI。
        if (receiver != null) {
            // A null response gives code 2. The response is sent under its own key,
            // EXTRA_ADD_REST_TASK_RESPONSE, not EXTRA_RESULT.
            if (addRestTaskResponse != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.baidu.netdisk.EXTRA_ADD_REST_TASK_RESPONSE", addRestTaskResponse);
                receiver.send(1, bundle);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    // 查询任务转存的元数据信息
    private void queryRestTasks(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // 从UI参数中获取任务id。
        ArrayList<String> tasks = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_REST_TASK_IDS");
        // 查询任务转存的元数据信息
        QueryRestTaskListResponse queryRestTaskListResponse = dataManager.queryRestTaskListRemote(bduss, tasks);
        // 将结果返回给UI。
        if (receiver != null) {
            // Same pattern as addRestTask: nothing is stored locally, and only the parsed response
            // is sent, under EXTRA_QUERY_REST_TASK_INFO_RESPONSE.
            if (queryRestTaskListResponse != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.baidu.netdisk.EXTRA_QUERY_REST_TASK_INFO_RESPONSE", queryRestTaskListResponse);
                receiver.send(1, bundle);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    // 查询任务转存的进度
    private void queryRestTasksProgress(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // 从UI参数中获取任务id。
        ArrayList<String> tasks = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_REST_TASK_IDS");
        // 查询任务的进度。
        QueryRestTaskProgressResponse progressResponse = dataManager.queryRestTaskProgressRemote(bduss, tasks);
        // Entries whose status equals DOWNLOAD_COMPLETE contribute their savePath. The metadata of
        // those files is fetched, their ids are copied into the matching entries as fsid, and file
        // rows are inserted into the provider before saveRestTaskProgressResources stores the
        // progress. Only that save decides the reply, so a failed metadata fetch can still end in
        // code 1. A null response or progress list skips everything and replies code 2.
        ArrayList<String> meatTaskPaths = null;

        boolean result = false;
        if (progressResponse != null) {
            if (progressResponse.restTaskProgressList != null) {
                final int progressItemCount = progressResponse.restTaskProgressList.size();
                meatTaskPaths = new ArrayList<String>(progressItemCount);
                Iterator<Entry<String, RestTaskProgressInfo>> iterator = progressResponse.restTaskProgressList
                    .entrySet().iterator();
                GetMetaResponse getMetaResponse = null;
                FileSystemProviderHelper helper = null;
                Entry<String, RestTaskProgressInfo> entry = null;
                RestTaskProgressInfo restTaskProgressInfo = null;
                // 排除未下载成功的数据
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    restTaskProgressInfo = entry.getValue();
                    if (restTaskProgressInfo == null) {
                        continue;
                    }
                    if (restTaskProgressInfo.status == OfflineResourceEnum.DOWNLOAD_COMPLETE.getStatus()) {
                        meatTaskPaths.add(restTaskProgressInfo.savePath);
                        NetdiskLog.debug(TAG, "savePath=" + restTaskProgressInfo.savePath);
                    }
                }
                // 获取元数据信息
                if (CollectionUtils.isNotEmpty(meatTaskPaths)) {
                    getMetaResponse = dataManager.getFileMetaRemote(meatTaskPaths, bduss);
                    // 将数据保存到数据库中。
                    helper = new FileSystemProviderHelper(bduss);
                    if (getMetaResponse != null && getMetaResponse.info != null) {
                        final int fileSize = getMetaResponse.info.length;
                        NetdiskLog.debug(TAG, "fileSize=" + fileSize);
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                            fileSize);
                        // fillRestTaskFsids changes the entries in place and returns the same
                        // response, so after this assignment progressResponse still refers to the
                        // filled object.
                        progressResponse = fillRestTaskFsids(progressResponse, getMetaResponse, fileSize);
                        buildFileOperations(getMetaResponse, helper, operations);
                    }
                }
                result = dataManager.saveRestTaskProgressResources(progressResponse, this);
            }
        }
        NetdiskLog.debug(TAG, "queryRestTasksProgress=" + progressResponse);
        // 将结果返回给UI
        if (receiver != null) {
            if (result) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.baidu.netdisk.EXTRA_RESULT", progressResponse);
                receiver.send(1, bundle);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }

    }

    /**
     * Builds one insert per returned file with a non-empty path, using the path's parent as the
     * parent value; files without a path are logged and skipped. The batch is applied through
     * flushOperations, whose failures are logged here and not passed on, so callers cannot tell
     * whether the rows were written.
     */
    private void buildFileOperations(GetMetaResponse getMetaResponse, FileSystemProviderHelper helper,
        ArrayList<ContentProviderOperation> operations) {
        for (File file : getMetaResponse.info) {
            NetdiskLog.debug(TAG, "filpath=" + file.path);
            if (!TextUtils.isEmpty(file.path)) {
                operations.add(helper.newInsertOperation(file.path, file.filename, PathUtils.toDirFlag(file.isDir),
                    file.s3Handle, file.category, file.property, String.valueOf(file.id),
                    file.serverCTime, file.serverMTime, file.localCTime, file.localMTime, file.md5,
                    file.size, PathUtils.getParentPath(file.path), false));
            } else {
                NetdiskLog.error(TAG, "file=" + file);
            }
        }
        try {
            flushOperations(operations);
        } catch (JSONException e) {
            NetdiskLog.errorException(TAG, "", e);
        }
    }

    /**
     * For each completed task, scans all returned files and copies the id of every file whose path
     * equals the task's savePath; if several match, the last one wins. The work grows as tasks
     * times files, so 10 completed tasks and 10 files make 100 comparisons. Tasks that are not
     * complete, or that have a null savePath, keep their fsid.
     */
    private QueryRestTaskProgressResponse fillRestTaskFsids(QueryRestTaskProgressResponse progressResponse,
        GetMetaResponse getMetaResponse, final int fileSize) {
        Iterator<Entry<String, RestTaskProgressInfo>> iterator = progressResponse.restTaskProgressList
            .entrySet().iterator();
        Entry<String, RestTaskProgressInfo> entry;
        RestTaskProgressInfo restTaskProgressInfo;
        com.baidu.netdisk.io.model.filesystem.File file = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            restTaskProgressInfo = entry.getValue();
            if (restTaskProgressInfo == null) {
                continue;
            }
            if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getStatus() == restTaskProgressInfo.status) {
                for (int i = 0; i < fileSize; ++i) {
                    file = getMetaResponse.info[i];
                    NetdiskLog.debug(TAG, "savepath=" + restTaskProgressInfo.savePath + " file=" + file);
                    if (restTaskProgressInfo.savePath != null && restTaskProgressInfo.savePath.equals(file.path)) {
                        restTaskProgressInfo.fsid = file.id;
                    }
                }
            }
        }
        return progressResponse;
    }

    /**
     * Same matching as fillRestTaskFsids, over a list of progress entries. The list is changed in
     * place and the same instance is returned, which is why getFileMetaInsertDb can cast the
     * result back to ArrayList.
     */
    private List<RestTaskProgressInfo> fillProgressFsids(List<RestTaskProgressInfo> progressInfoes,
        GetMetaResponse getMetaResponse, final int fileSize) {
        final int size = progressInfoes.size();
        RestTaskProgressInfo restTaskProgressInfo;
        com.baidu.netdisk.io.model.filesystem.File file = null;
        for (int index = 0; index < size; ++index) {
            restTaskProgressInfo = progressInfoes.get(index);
            if (restTaskProgressInfo == null) {
                continue;
            }
            if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getStatus() == restTaskProgressInfo.status) {
                for (int i = 0; i < fileSize; ++i) {
                    file = getMetaResponse.info[i];
                    NetdiskLog.debug(TAG, "savepath=" + restTaskProgressInfo.savePath + " file=" + file);
                    if (restTaskProgressInfo.savePath != null && restTaskProgressInfo.savePath.equals(file.path)) {
                        restTaskProgressInfo.fsid = file.id;
                    }
                }
            }
        }
        return progressInfoes;
    }
    
    
    /**
     * Same matching for RestTaskInfo items. taskSize must not exceed the list size; listRestTask
     * passes the list's own size.
     */
    private List<RestTaskInfo> fillTaskFsids(List<RestTaskInfo> restTaskInfoes,
        GetMetaResponse getMetaResponse, final int taskSize, final int fileSize) {
        RestTaskInfo restTaskInfo = null;
        com.baidu.netdisk.io.model.filesystem.File file = null;
        for (int index = 0; index < taskSize; ++index) {
            restTaskInfo = restTaskInfoes.get(index);
            if (restTaskInfo == null) {
                continue;
            }
            if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getStatus() == restTaskInfo.status) {
                for (int i = 0; i < fileSize; ++i) {
                    file = getMetaResponse.info[i];
                    NetdiskLog.debug(TAG, "savepath=" + restTaskInfo.savePath + " file=" + file);
                    if (restTaskInfo.savePath != null && restTaskInfo.savePath.equals(file.path)) {
                        restTaskInfo.fsid = file.id;
                        NetdiskLog.debug(TAG, "resttaskinfo fsid=" + restTaskInfo.fsid);
                    }
                }
            }
        }
        return restTaskInfoes;
    }

    // 取消任务
    private void cancelRestTask(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // 从UI参数中获取任务id。
        String taskId = intent.getStringExtra("com.baidu.netdisk.EXTRA_REST_TASK_ID");
        // 取消任务
        CancelRestTaskResponse response = dataManager.cancelRestTaskRemote(bduss, taskId);
        // Success needs both a response and errorCode 0. The reply then carries the task id back
        // under EXTRA_REST_TASK_ID.
        NetdiskLog.debug(TAG, "response=" + response);
        // 将结果返回给UI。
        if (receiver != null) {
            if (response != null && response.errorCode == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("com.baidu.netdisk.EXTRA_REST_TASK_ID", taskId);
                receiver.send(1, bundle);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    // 获取分享文件列表
    private void getShareListByRoot(Intent intent, ResultReceiver receiver,
            String bduss) throws RemoteException, IOException {
        // The EXTRA_UK value is read into sharesId and passed along with the share id. A null list
        // gives code 2, and an empty one gives code 1.
        String sharesId = intent.getStringExtra("com.baidu.netdisk.EXTRA_UK");
        String mShareId = intent.getStringExtra("com.baidu.netdisk.EXTRA_SHARE_ID");
        ArrayList<File> shareList = dataManager.getShareListByRootRemote(bduss, sharesId,
                mShareId);

        if (receiver != null) {
            if (shareList != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(
                        "com.baidu.netdisk.EXTRA_GET_SHARE_FILE_LIST_BY_ROOT", shareList);
                receiver.send(1, bundle);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }
    
    private void getLocateUpload(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // The intent is not read. A null response gives code 2.
        LocateUploadResponse result = dataManager.getLocateUploadRemote(bduss);
        if (receiver != null) {
            if (result != null) {
                Bundle b = new Bundle();
                b.putParcelable("com.baidu.netdisk.EXTRA_RESULT", result);
                receiver.send(1, b);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }
    
    // 查询任务列表
    private void listRestTask(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // 解析UI参数
        int restTaskQueryLimit = intent.getIntExtra("com.baidu.netdisk.EXTRA_LIST_REST_TASK_LIMIT", 20);
        // Missing extras fall back to a page size of 20, an ascending flag of 0 and a status
        // filter of 0xFF.
        int restTaskQueryAsc = intent.getIntExtra("com.baidu.netdisk.EXTRA_LIST_REST_TASK_ASC", 0);
        int restTaskQueryStatus = intent
            .getIntExtra("com.baidu.netdisk.EXTRA_LIST_REST_TASK_STATUS", 0xFF);
        // 分页循环取出全部任务，失败时重试一次
        int start = 0;
        ListRestTaskResponse listRestTaskResponse = null;
        List<RestTaskInfo> restTaskInfoes = new ArrayList<RestTaskInfo>();
        boolean result = true;
        // Each page is requested once more if the first try returns null, and two nulls in a row
        // set result to false and stop. start advances by the number of items received, and
        // another page is requested only when a page is exactly full. For example, with limit 20,
        // pages of 20, 20 and 7 items are requested at starts 0, 20 and 40, collecting 47 tasks.
        do {
            listRestTaskResponse = dataManager.listRestTaskProgress(bduss, start, restTaskQueryLimit,
                restTaskQueryAsc, restTaskQueryStatus, 1);
            if (listRestTaskResponse == null) {
                listRestTaskResponse = dataManager.listRestTaskProgress(bduss, start,
                    restTaskQueryLimit, restTaskQueryAsc, restTaskQueryStatus, 1);
            }
            if (listRestTaskResponse == null) {
                result = false; 
                break;
            }
            if (listRestTaskResponse.taskInfo != null) {
                restTaskInfoes.addAll(listRestTaskResponse.taskInfo);
                start = start + listRestTaskResponse.taskInfo.size();
            }
        } while (listRestTaskResponse != null && listRestTaskResponse.taskInfo != null
            && listRestTaskResponse.taskInfo.size() == restTaskQueryLimit);
        // 将获取的数据插入到数据库中
        ArrayList<String> meatTaskPaths = null;
        RestTaskInfo restTaskInfo = null;

        // Completed tasks get their saved files' metadata fetched, their fsids filled and file
        // rows inserted, as in queryRestTasksProgress. A metadata failure is not counted as a
        // failure.
        if (CollectionUtils.isNotEmpty(restTaskInfoes)) {
            final int taskSize = restTaskInfoes.size();

            meatTaskPaths = new ArrayList<String>(taskSize);
            for (int index = 0; index < taskSize; ++index) {
                restTaskInfo = restTaskInfoes.get(index);
                if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getStatus() == restTaskInfo.status) {
                    meatTaskPaths.add(restTaskInfo.savePath);
                }
            }
            GetMetaResponse getMetaResponse = null;
            // 获取元数据信息
            if (CollectionUtils.isNotEmpty(meatTaskPaths)) {
                getMetaResponse = dataManager.getFileMetaRemote(meatTaskPaths, bduss);
                // 将数据保存到数据库中。
                if (getMetaResponse != null && getMetaResponse.info != null) {
                    final int fileSize = getMetaResponse.info.length;
                    NetdiskLog.debug(TAG, "fileSize=" + fileSize);
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>(fileSize);
                    restTaskInfoes = fillTaskFsids(restTaskInfoes, getMetaResponse, taskSize, fileSize);
                    buildFileOperations(getMetaResponse, new FileSystemProviderHelper(bduss),
                        operations);
                }
            }
        }
        // Tasks are synced only when every page succeeded. For example, a failure on the third
        // page after two full pages leaves 40 tasks collected but result false, so the else branch
        // replies code 2 and nothing is synced. An empty list with no failure replies code 1.
        // list_rest_task_success is set to true after the first successful sync and is not cleared
        // here.
        if (CollectionUtils.isNotEmpty(restTaskInfoes) && result) {
            ResourcesProviderHelper helper = new ResourcesProviderHelper(bduss);
            boolean refresh = helper.syncOfflineTasks(this, restTaskInfoes);
            if (refresh) {
                if(!ConfigStore2.getBoolean("list_rest_task_success", false)) {
                    ConfigStore2.putBoolean("list_rest_task_success", true);
                    ConfigStore2.commit();
                }
                if (receiver != null) {
                    receiver.send(1, Bundle.EMPTY);
                }
            } else {
                if (receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        } else {
            if (!result) {
                if (receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                }
            } else if(result) {
                if (receiver != null) {
                    receiver.send(1, Bundle.EMPTY);
                }
            }
        }
    }
    
    // 删除任务
    private void deleteRestTask(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // Deletes tasks with one server call each, and empty ids are skipped without a call. Any
        // single success makes the reply code 1 with only the deleted ids: for ids a, an empty id
        // and b where only a succeeds, the reply is code 1 with [a]. Code 2 comes only when none
        // succeeded. A server exception stops the loop, and handleIntent replies code 2 even if
        // earlier ids were already deleted.
        boolean mResult = false;
        // 从UI参数中获取任务id。
        ArrayList<String> hasDeletedTaskIds = intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_REST_TASK_IDS");
        int size = hasDeletedTaskIds.size();
        NetdiskLog.debug(TAG, "size=" +size);
        ArrayList<String> deletedRestTaskIds = new ArrayList<String>(size);
        for (int index = 0; index < size; ++index) {
            String itemtaskId = hasDeletedTaskIds.get(index);
            NetdiskLog.debug(TAG, "itemtASKId=" +itemtaskId);
            boolean itemresult = false;
            if (!TextUtils.isEmpty(itemtaskId)) {
                itemresult = dataManager.deleteRestTaskRemote(bduss, itemtaskId);
            }
            if (itemresult) {
                deletedRestTaskIds.add(itemtaskId);
                mResult = true;
            }
        }

        // 将结果返回给UI。
        if (mResult) {
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("com.baidu.netdisk.EXTRA_RESULT",
                        deletedRestTaskIds);
                receiver.send(1, bundle);
            }
        } else if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
        }
    }

    /** 批量处理文件meta信息插入数据库. */
    private void getFileMetaInsertDb(Intent intent, ResultReceiver receiver, String bduss)
            throws RemoteException, IOException {
        // 从UI参数中获取任务进度信息。
        ArrayList<RestTaskProgressInfo> restTaskProgressInfoes = intent
            .getParcelableArrayListExtra("com.baidu.netdisk.EXTRA_REST_TASK_PROGRESS_INFOES");
        // If no entry is complete, nothing is fetched or saved and the reply is code 1. With
        // completed entries, the list is saved through saveRestTaskProgressList in both cases:
        // with filled fsids and inserted file rows when metadata came back, replying code 1, or
        // unchanged when it did not, replying code 2.
        final int size = restTaskProgressInfoes.size();
        ArrayList<String> meatTaskPaths = new ArrayList<String>(size);
        RestTaskProgressInfo restTaskProgressInfo;
        for (int index = 0; index < size; ++index) {
            restTaskProgressInfo = restTaskProgressInfoes.get(index);
            if (restTaskProgressInfo == null) {
                continue;
            }
            if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getStatus() == restTaskProgressInfo.status) {
                meatTaskPaths.add(restTaskProgressInfo.savePath);
            }
        }
        GetMetaResponse getMetaResponse = null;
        // 获取元数据信息
        if (CollectionUtils.isNotEmpty(meatTaskPaths)) {
            getMetaResponse = dataManager.getFileMetaRemote(meatTaskPaths, bduss);
            // 将数据保存到数据库中。
            FileSystemProviderHelper helper = new FileSystemProviderHelper(bduss);
            if (getMetaResponse != null && getMetaResponse.info != null) {
                final int fileSize = getMetaResponse.info.length;
                NetdiskLog.debug(TAG, "fileSize=" + fileSize);
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                        fileSize);
                // The cast holds because fillProgressFsids returns the same ArrayList it was
                // given.
                restTaskProgressInfoes = (ArrayList<RestTaskProgressInfo>) fillProgressFsids(
                        restTaskProgressInfoes, getMetaResponse, fileSize);
                buildFileOperations(getMetaResponse, helper, operations);
                dataManager.saveRestTaskProgressList(restTaskProgressInfoes,
                        bduss,this);
            }else {
                dataManager.saveRestTaskProgressList(
                        restTaskProgressInfoes, bduss, this);
                if(receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                }
                return;
            }
        }
        if (receiver != null) {
            receiver.send(1, Bundle.EMPTY);
        }
    }

    /**
     * Does nothing for an empty list. The list is cleared only after a successful batch, so after
     * a failure the caller still holds the operations. Provider errors are rethrown as
     * JSONException with the original message.
     */
    private void flushOperations(ArrayList<ContentProviderOperation> operations)
            throws JSONException {
        if (!operations.isEmpty()) {
            try {
                getContentResolver().applyBatch(
                        FileSystemContract.AUTHORITY, operations);
                operations.clear();
            } catch (android.os.RemoteException e) {
                NetdiskLog.errorException(TAG, "flush", e);
                throw new JSONException(e.getMessage());
            } catch (OperationApplicationException e) {
                NetdiskLog.errorException(TAG, "flush", e);
                throw new JSONException(e.getMessage());
            }
        }
    }

    /**
     * Stops the service only when neither handler thread has a queued message under the shared
     * what code or is still handling one, and ServiceMessageTask reports idle. This runs after
     * every handled message and after a diff is parked, so the last finisher is the one that
     * stops. It calls stopSelf() without a start id, so any check for pending work has to happen
     * here, before the call.
     */
    private void stopServiceIfIdle() {
        NetdiskLog.info(TAG, "trace 完成任务");
        if (!(diffHandler.hasMessages("com.baidu.netdisk.ACTION_DIFF".hashCode())
                || normalHandler.hasMessages("com.baidu.netdisk.ACTION_DIFF".hashCode()))
                && handlingCount.get() == 0 && ServiceMessageTask.isIdle()) {
            NetdiskLog.error(TAG, "trace 停止service");
            stopSelf();
        }
        
    }

	/**
	 * Gathers a short-url share listing page by page, starting at EXTRA_SHORT_PAGE, which defaults
	 * to 1. With frequencyType 1, which is also the default, only one page is requested; otherwise
	 * paging continues while pages hold exactly 100 items. For example, frequencyType 2 with pages
	 * of 100, 100 and 37 makes three requests and collects 237 items, and a fourth request is
	 * never made.
	 */
	public void handleShortUrl(Intent intent, ResultReceiver receiver, String bduss)
			throws RemoteException, IOException {
		String shareurl = intent.getStringExtra("com.baidu.netdisk.EXTRA_SHORT_URL");
		int selectType = intent.getIntExtra("com.baidu.netdisk.EXTRA_SHORT_TYPE", 0);
		String directory = intent.getStringExtra("com.baidu.netdisk.EXTRA_SHORT_DIR");
		int frequencyType = intent.getIntExtra("com.baidu.netdisk.EXTRA_SHORT_ROOT", 1);
		String fid = intent.getStringExtra("com.baidu.netdisk.EXTRA_SHORT_FID");
		int  pageIndex = intent.getIntExtra("com.baidu.netdisk.EXTRA_SHORT_PAGE", 1);
		ArrayList<File> shareList = new ArrayList<File>();
		String shareid = null, uk = null;
		while (true) {
			ShortUrlInfoResponse response = dataManager.getShortUrlInfoRemote(
					bduss, shareurl, selectType, directory, pageIndex++,
					frequencyType, fid);
			// A failed page ends the whole request with code 2, even after earlier pages. An
			// empty page ends it with code 2 only when no earlier page brought items.
			if (response != null && response.list != null && response.list.size() == 0
					&& !shareList.isEmpty()) {
				break;
			}
			if (response == null || response.list == null || response.list.size() == 0) {
			    if (receiver != null) {
					receiver.send(2, Bundle.EMPTY);
				}
				return;
			}
			// shareid and uk are taken from the last page that brought items.
			shareid = response.shareid;
			uk = response.uk;
			shareList.addAll(response.list);
			// 每次合并分页后重新排序
			Collections.sort(shareList, new FileComparator(this));
			if (response.list.size() != 100 || frequencyType == 1) {
				break;
			}
		}
		if (receiver != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("com.baidu.netdisk.EXTRA_RESULT", shareList);
			bundle.putString("com.baidu.netdisk.EXTRA_SHARE_ID", shareid);
			bundle.putString("com.baidu.netdisk.EXTRA_UK", uk);
			receiver.send(1, bundle);
		}
	}
    
}
