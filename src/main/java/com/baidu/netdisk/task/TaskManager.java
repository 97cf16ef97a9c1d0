/*
 * Keeps the in-memory registry of transfer tasks for the current account and drives the two
 * schedulers that run them. Tasks arrive from the taskinfo rows in loadTasksForAccount, from
 * addTask and addUploadTask, or from runnables handed to two single-thread executors;
 * insertTaskIntoQueue files each one by taskType into the upload, download or backup list, the id
 * SparseArray and a name map. Each list has its own lock object, which its TaskScheduler also
 * receives, and state changes made under that lock are followed by the scheduler's schedule().
 * Adding or refreshing first checks isFlowAlert and posts a ManagerRefreshRunnable to the main
 * handler instead of scheduling. updateStatusBar recounts one list, updates shared AppConfig and
 * TransferStats tallies and sends a Bundle message to the NotificationHandler.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.database.core.DatabaseManager;
import com.baidu.netdisk.task.loadProcess.listener.OnProcessLoadFileListener;
import com.baidu.netdisk.ui.manager.WifiDialogController;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.NotificationHelper;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk.util.timer.NetworkRequestManager;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.TransferStats;
import com.baidu.xcloud.netdisk.XCloudManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main controller of download and upload tasks.
 */
public class TaskManager {

    /**
     * Written once inside the class-level synchronized block of getInstance; volatile makes the
     * fully built object visible to threads that skip the lock on the first null check.
     */
    private static volatile TaskManager instance = null;

    /**
     * Both executors are created lazily by submitToExecutor and submitToDbExecutor and replaced
     * after release() shuts them down. Each has one thread, so runnables submitted to the same
     * executor run one at a time in submission order.
     */
    private ExecutorService executorService;
    private ExecutorService dbExecutorService;

    /**
     * The same list objects are handed to the schedulers in the constructor, so a scheduler and
     * this class work on one shared list guarded by lock_upload or lock_download.
     */
    private TaskList uploadTaskQueue = new TaskList();
    private TaskList downloadTaskQueue = new TaskList();

    /**
     * Maps task id to task for every task type, backup tasks included. Its own monitor also guards
     * downloadTaskDictionary and uploadTaskDictionary.
     */
    private SparseArray<TransferTask> taskDictionary = new SparseArray<TransferTask>();

    /**
     * Holds taskType 2 and 3 tasks under lock_delete. deleteIndex is the position of the last type
     * 2 task, or -1 when none has been placed since the list was cleared, so type 2 tasks stay
     * ahead of type 3 tasks.
     */
    private List<TransferTask> deleteTaskQueue = new LinkedList<TransferTask>();
    private int deleteIndex = -1;

    /**
     * A dictionary to map download task and filename.
     */
    private Map<String, Integer> downloadTaskDictionary = new HashMap<String, Integer>();

    /**
     * A dictionary to map upload task and filename.
     */
    private Map<String, Integer> uploadTaskDictionary = new HashMap<String, Integer>();

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class;
     * showFlowAlert posts its runnable here.
     */
    private static Handler handlerMain = new Handler();

    /**
     * Set in getInstance before the constructor runs; loadTasksForAccount passes it to each
     * UploadTask built from a DB row.
     */
    static Context appContext;

    /**
     * Lock for uploadTaskQueue, shared with uploadScheduler; lock_download plays the same role for
     * the download list and downloadScheduler.
     */
    private final Object lock_upload = new Object();
    private final Object lock_download = new Object();

    /**
     * Guards deleteTaskQueue together with deleteIndex, which must always change under the same
     * lock as the list.
     */
    private final Object lock_delete = new Object();

    /**
     * Read and written only through the synchronized accessors, so the instance monitor guards it.
     */
    private boolean loadingTask = false;

    private List<CloudFile> loadDownloadTasks = new ArrayList<CloudFile>();

    private List<Uri> loadUploadTasks = new ArrayList<Uri>();

    /**
     * Set by initializeTasks from the logged-in uid before the account thread starts; stays -1
     * until then.
     */
    static int currentAccountId = -1;

    // number of running or blocked tasks counted by the last status bar update
    private static int countRunning = 0;
    // number of running, paused or stopped tasks counted by the last status bar update
    private static int countActive = 0;

    DialogThread taskStore;

    // Task 断点列表
    private ArrayList<TransferTask> backupTasks = new ArrayList<TransferTask>();

    /**
     * Column order matters: loadTasksForAccount reads index 1 ("type") to pick the task class, and
     * the task constructors read the same cursor.
     */
    private static final String[] PROJECTION = new String[] { "_id",
            "type", "state",
            "local_url", "remote_url",
            "date",
            "size",
            "offset_size",
            "extra_info_num",
            "data1", "data2",
            "data3", "data4" };

    final Object lock = new Object();
    /**
     * Set only at the end of loadTasksForAccount and cleared only by release(); initializeTasks
     * returns early while it is true.
     */
    private boolean inited = false;

    private NotificationHandler handlerNotify;
    private TaskHandler progressHandler;
    /**
     * Given a TaskManagerProcessor bound to this instance; the constructor is its only assignment.
     */
    NetworkRequestManager networkMonitor;

    private TaskScheduler uploadScheduler = null;
    private TaskScheduler downloadScheduler = null;

    /**
     * The lists and locks are field initializers, so they already exist when the schedulers
     * receive them. progressHandler is registered with HandlerBroadcaster at construction and
     * never removed in this class.
     */
    private TaskManager() {
        super();
        uploadScheduler = new TaskScheduler(uploadTaskQueue, lock_upload);
        downloadScheduler = new TaskScheduler(downloadTaskQueue, lock_download);

        handlerNotify = new NotificationHandler(this);
        networkMonitor = new NetworkRequestManager(11000, new TaskManagerProcessor(this));

        progressHandler = new TaskHandler(this);
        HandlerBroadcaster.addHandler(progressHandler);
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two managers.
     */
    public static TaskManager getInstance() {
        if (null == instance) {
            synchronized (TaskManager.class) {
                if (null == instance) {
                    appContext = NetDiskApplication.getInstance();
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setInitializing(boolean initializing) {
        loadingTask = initializing;
    }

    public synchronized boolean isInitializing() {
        return loadingTask;
    }

    /**
     * Load tasks for the specified account.
     * 
     * @param accountId account id
     */
    final void loadTasksForAccount(int accountId) {
        // Loads every taskinfo row for the account; rows whose id is already registered are
        // skipped, so tasks added before the load are not queued twice.
        String where = "account_id=?";
        String[] selectionArgs = { String.valueOf(accountId) };
        String orderBy = null;

        TransferTask task = null;

        Cursor cursor = null;
        cursor = DatabaseManager.getInstance().query(
                "taskinfo", PROJECTION, where, selectionArgs,
                null, null, orderBy);

        if (null != cursor) {
            NetdiskLog.debug("TaskManager", "cursor count="
                    + cursor.getColumnCount());
        }

        try {
            for (; cursor != null && cursor.moveToNext();) {

                // Index 1 is "type" in PROJECTION. Type 0 builds an UploadTask, 1 a DownloadTask,
                // and any other value is logged and the row is skipped.
                int colomn = 1;
                int taskType = cursor.getInt(colomn);
                switch (taskType) {
                case 0:
                    task = new UploadTask(appContext, cursor);
                    break;
                case 1:
                    task = new DownloadTask(cursor);
                    break;
                default:
                    NetdiskLog.error("TaskManager", "ERROR taskType,pls check TaskDB");
                    task = null;
                    break;
                }
                if (null != task && null == getTaskById(task.taskId)) {
                    registerTask(task);
                }
            }
        } catch (Exception e) {
            NetdiskLog.warn("TaskManager", e.getLocalizedMessage(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // Runs even when the query returned null, so an empty account still ends with inited
            // set.
            refreshTaskQueues();
        }

        // Reached only when refreshTaskQueues returns normally. initializeTasks skips reloading
        // while this is true, and release() clears it.
        inited = true;
    }

    private void resetInitialized() {
        inited = false;
    }
    
    /**
     * Stops both schedulers without changing task states. It empties the queues and the id map and
     * clears inited, so the next initializeTasks reloads from the DB, and shuts both executors
     * down; the next submit creates new ones.
     */
    public void release(){
        // Both schedulers are stopped before the lists they were given are emptied.
        this.stopall();
        clearTaskLists();
        resetInitialized();
        releaseExecutor();
    }

    /**
     * Initialize the tasks from DB for current account.
     * 
     * @param context context
     */
    public void initializeTasks(Context context) {
        NetdiskLog.info("TaskManager", "initializeTasks " + AccountUtils.getInstance().getUidValue()
                + "hasAlreadyInited = " + inited);

        if (inited) {
            return;
        }

        // The queues keep the tasks added before this first load (release() empties them): the
        // reload skips their rows, so a running or finished task is not queued again.
        WifiDialogController.getInstance();

        NetdiskLog.info("TaskManager", "Account exist : " + AccountUtils.getInstance().getUidValue());
        // The thread is built first but started only when the uid is non-empty. With an empty uid,
        // inited stays false and the next call tries again. currentAccountId is written before
        // start(), so the started thread sees it.
        Thread thread = new Thread(new AccountSwitchRunnable(this));

        String accoutUid = AccountUtils.getInstance().getUid();
        if (!TextUtils.isEmpty(accoutUid)) {
            currentAccountId = AccountUtils.getInstance().queryAccountId(accoutUid);
            thread.start();
        } else {
            NetdiskLog.error("TaskManager", "getAccount error");
        }
    }

    /**
     * The lists, the id map and deleteIndex are reset, but the two name maps are left as is;
     * afterwards getDownloadTaskByName and getUploadTaskByName find an id but taskDictionary
     * returns null for it.
     */
    private void clearTaskLists() {
        if (null != uploadTaskQueue) {
            uploadTaskQueue.clear();
        }
        if (null != downloadTaskQueue) {
            downloadTaskQueue.clear();
        }

        if (null != deleteTaskQueue) {
            synchronized (lock_delete) {
                deleteTaskQueue.clear();
                deleteIndex = -1;
            }
        }

        if (null != taskDictionary) {
            synchronized (taskDictionary) {
                taskDictionary.clear();
            }
        }
    }

    /**
     * Create the task in DB, register it and schedule the download queue.
     * 
     * @param task task
     */
    public void addTask(TransferTask task) {
        // The DB row is written before the task becomes visible in memory. Only the download
        // scheduler runs here, whatever the taskType; when the flow alert fires, nothing is
        // scheduled and the task waits in its list.
        TaskDbHelper.createTask(task);// create task in DB.
        registerTask(task);
        if (isFlowAlert()) {
            showFlowAlert();
        } else {
            downloadScheduler.schedule();
        }
    }

    /**
     * Create the task in DB and register it in its success state.
     * 
     * @param context context
     * @param task task
     */
    public void restoreTask(Context context, TransferTask task) {
        TaskDbHelper.createTask(task);// create task in DB.
        // The task enters its list already in its success state, and no scheduler is run here.
        task.updateState(task.getSuccessState());
        registerTask(task);
    }

    public void addDownloadTask(String filePath, String fileName, long size,
            TaskResultReceiver receiver) {
        // Runs on the DB executor, so it is ordered after earlier download, batch and
        // upload-runnable submissions.
        this.submitToDbExecutor(new DownloadRunnable(this, filePath, fileName, size, receiver));
    }

    public void addDownloadTask(Context context, String rapidHash, String fileName,
            long filesize, String filePath, String dstPath, String md5, TaskResultReceiver receiver) {
        // This overload submits an UploadRunnable built from the hash, md5 and both paths, on the
        // same DB executor as the other download calls.
        this.submitToDbExecutor(new UploadRunnable(this, fileName, rapidHash, filesize, context,
                md5, dstPath, filePath, receiver));
    }

    public void addUploadTask(Context context, UploadTask task) {
        // Same order as addTask, but it runs the upload scheduler.
        TaskDbHelper.createTask(task);// create task in DB.
        registerTask(task);
        if (isFlowAlert()) {
            showFlowAlert();
        } else {
            uploadScheduler.schedule();
        }
    }

    /**
     * Create the upload task in DB and register it in its success state.
     * 
     * @param context context
     * @param task task
     */
    public void restoreUploadTask(Context context, UploadTask task) {
        TaskDbHelper.createTask(task);// create task in DB.
        task.updateState(task.getSuccessState());
        registerTask(task);
    }

    public void removeTask(int taskid) {
        removeTaskById(taskid);
    }

    /**
     * Restart the interrupted upload tasks.
     */
    public void resumeAllUploads() {
        // Only tasks in state 106 are restarted. ListIterator.remove followed by add puts the task
        // back at the index it left, so the list order does not change; the insertion goes through
        // the iterator, not addTask. start() is called after the task is back in the list.
        TransferTask.sSuppressNotify = false;
        synchronized (lock_upload) {
            for (ListIterator<TransferTask> iterator = uploadTaskQueue.listIterator(); iterator
                    .hasNext();) {
                TransferTask task = iterator.next();
                if (task.getCurrentState().getState() == 106) {
                    iterator.remove();
                    iterator.add(task);
                    task.start();
                }
            }
        }
        uploadScheduler.schedule();
    }

    public void resumeAllDownloads() {
        TransferTask.sSuppressNotify = false;
        synchronized (lock_download) {
            for (ListIterator<TransferTask> iterator = downloadTaskQueue.listIterator(); iterator
                    .hasNext();) {
                TransferTask task = iterator.next();
                if (task.getCurrentState().getState() == 106) {
                    iterator.remove();
                    iterator.add(task);
                    task.start();
                }
            }
        }
        downloadScheduler.schedule();
    }

    public void removeTasks(List<Integer> taskIds) {
        for (Integer taskId : taskIds) {
            removeTaskById(taskId);
        }
    }

    public void cancelTaskById(int taskId) {
        // The message code is 102 for taskType 0, 103 for taskType 1 and -1 otherwise, sent to
        // progressHandler with -2 and 0 before requeueTask restarts the task. Unknown ids do
        // nothing.
        TransferTask.sSuppressNotify = false;

        TransferTask task = getTaskById(taskId);
        if (null != task) {
            int whichmessage = -1;
            if (task.taskType == 0) {
                whichmessage = 102;
            } else if (task.taskType == 1) {
                whichmessage = 103;
            }
            TransferTask.sendMessage(progressHandler, whichmessage, -2,
                    0);
            requeueTask(task);
        }
    }

    /**
     * Get task by task id.
     * 
     * @param taskId task id
     * @return the transfer task
     */
    public TransferTask getTaskById(int taskId) {
        // SparseArray.get returns null for an id that was never registered or has been removed.
        synchronized (taskDictionary) {
            return taskDictionary.get(Integer.valueOf(taskId));
        }
    }

    public void refreshTaskQueues() {
        TransferTask.sSuppressNotify = false;
        NetdiskLog.verbose("showDialog", " pre sendEmptyMessage  " + SettingUtils.isSessionFlag());
        if (isFlowAlert()) {
            showFlowAlert();
        } else {
            // Each scheduler runs only when its own list is non-empty; when the flow alert fires,
            // neither runs.
            if (uploadTaskQueue.size() > 0) {
                uploadScheduler.schedule();
            }
            if (downloadTaskQueue.size() > 0) {
                downloadScheduler.schedule();
            }
        }
    }

    /**
     * Check if it alerts the user before download.
     * 
     * @return the mark
     */
    private boolean isFlowAlert() {
        // && binds tighter than ||. The result is true when the Wi-Fi dialog is showing, or when
        // all four hold: mobile data is connected, the session flag is unset, download-at-Wi-Fi is
        // off, and countQueuedTasks is above zero. Example: on mobile with the flag unset, the
        // Wi-Fi-only setting off and one waiting upload, it returns true.
        return WifiDialogController.getInstance().isShowing() ||
                NetworkUtils.isMobileConnected(NetDiskApplication.instance)
                && !SettingUtils.isSessionFlag()
                        && !NetDiskUtils.isDownloadAtWifi()
                        && countQueuedTasks() > 0;
    }

    private void showFlowAlert() {
        // set the flag, then show the alert on the main handler
        SettingUtils.setSessionFlag(true);
        NetdiskLog.verbose("showDialog", " sendEmptyMessage " + SettingUtils.isSessionFlag());
        handlerMain.post(new ManagerRefreshRunnable(this));
    }

    private void stopall() {
        uploadScheduler.stop();
        downloadScheduler.stop();
    }

    public void stopUploadTasks() {
        // Goes through startStoppedTasks, so it restarts the upload tasks in TaskStateStopped and
        // then schedules; stopDownloadTasks does the same for downloads.
        startStoppedTasks(lock_upload, uploadTaskQueue, uploadScheduler);
    }

    public void stopDownloadTasks() {
        startStoppedTasks(lock_download, downloadTaskQueue, downloadScheduler);
    }

    /**
     * Restarts only the tasks in the given list that are in TaskStateStopped, under the given
     * lock, then schedules once. stopUploadTasks, stopDownloadTasks and resumePausedDownloads all
     * go through here.
     */
    private void startStoppedTasks(Object lock, List<TransferTask> tasks, TaskScheduler scheduler) {
        TransferTask.sSuppressNotify = false;
        synchronized (lock) {
            for (TransferTask task : tasks) {
                if (task.getCurrentState() instanceof TaskStateStopped) {
                    task.start();
                }
            }
        }
        scheduler.schedule();
    }

    public void pauseUploadTasks() {
        TransferTask.sSuppressNotify = false;
        
        // The statistics counters are bumped on every call, even when no task is paused.
        NetdiskStatisticsLog.addCount("total_pause_upload_all");
        NetdiskStatisticsLog.addCount("filepause_all");
        
        synchronized (lock_upload) {
            for (TransferTask task : getUploadTasks()) {
                // Upload tasks are picked by state class, running or paused; pauseDownloadTasks
                // picks download tasks by state codes 100 and 104 instead.
                if (task.getCurrentState() instanceof TaskStateRunning
                        || task.getCurrentState() instanceof TaskStatePaused) {
                    task.pause();
                }
            }
        }
        uploadScheduler.schedule();
    }

    public void pauseDownloadTasks() {
        TransferTask.sSuppressNotify = false;
        
        NetdiskStatisticsLog.addCount("total_pause_download_all");
        NetdiskStatisticsLog.addCount("filepause_all");
        
        synchronized (lock_download) {
            for (TransferTask task : getDownloadTasks()) {
                if (task.getCurrentState().getState() == 100
                        || task.getCurrentState().getState() == 104) {
                    task.pause();
                }
            }
        }
        downloadScheduler.schedule();
    }

    private boolean isUploadQueueEmpty() {
        // Only the uploading and waiting counts of TaskList are summed; tasks in other states
        // leave the queue counted as empty.
        return uploadTaskQueue.getUploadingCount() + uploadTaskQueue.getWaitingCount() <= 0;
    }

    private boolean isDownloadQueueEmpty() {
        return downloadTaskQueue.getUploadingCount() + downloadTaskQueue.getWaitingCount() <= 0;
    }

    public boolean isQueueEmpty(boolean isUpload) {
        return isUpload ? isUploadQueueEmpty() : isDownloadQueueEmpty();
    }

    public boolean isDisplayAlert() {
        // Reflects the last updateStatusBar call of any type, since countRunning is one static
        // shared by all types.
        return countRunning > 0;
    }
    
    /**
     * Static and shared by all instances; cleared by updateStatusBar when no task of the counted
     * type is running.
     */
    private static boolean flowalert = false;
    public void setFlowAlert(boolean alert) {
        flowalert = alert;
    }
    public boolean isFlowAlertSet() {
        return flowalert;
    }

    public void showMessage(Context context, String string) {
        NotificationHelper.showTransientNotify(context, string);
    }

    /**
     * Use this method to update status bar.
     * Type 0 is upload, 1 is download, 2 and 3 are backup.
     */
    void updateStatusBar(int type, int msgTaskId) {
        // With no bduss it returns before the counters are reset, so countRunning and countActive
        // keep their previous values.
        if (TextUtils.isEmpty(AccountUtils.getInstance().getBduss())) {
            return;
        }
        List<TransferTask> currentQueue = null;
        Object currentLock = null;

        // type must be 0 to 3. Any other value leaves currentLock null, and entering synchronized
        // on null throws NullPointerException.
        if (type == 0) {
            currentQueue = getUploadTasks();
            currentLock = lock_upload;
        } else if (type == 1) {
            currentQueue = getDownloadTasks();
            currentLock = lock_download;
        } else if (type == 2 || type == 3) {
            currentQueue = getPendingTasks();
            currentLock = lock_delete;
        }

        // Reset on each call, so both counts describe only the list chosen by this call.
        countRunning = 0;
        countActive = 0;

        int completeProgress = 0;
        synchronized (currentLock) {
            for (TransferTask task : currentQueue) {
                NetdiskLog.verbose("showDialog", "task.getTaskState() " + task.getCurrentState().getState());
                // Stopped tasks are skipped before any counting, so they change neither the
                // tallies nor countRunning.
                if (task.getCurrentState() instanceof TaskStateStopped) {
                    continue;
                }

                String tskName = task.getTaskName();
                // Only the task named by msgTaskId changes the AppConfig and TransferStats
                // tallies; every other non-stopped task only feeds countRunning and countActive.
                if (task.taskId == msgTaskId) {
                    completeProgress = task.getProgress();
                    // task finished
                    if (task.getCurrentState() instanceof TaskStatePaused) {
                        NetdiskLog.debug("TaskManager", "task is finish");
                        if (type == 0) {
                            // upload success.
                            if (!AppConfig.downloadQueue.contains(task.taskId)) {
                                if (AppConfig.retryIntervalSeconds > 0) {
                                    AppConfig.downloadPath = ","
                                            + AppConfig.downloadPath;
                                }
                                AppConfig.downloadPath = tskName
                                        + AppConfig.downloadPath;
                                AppConfig.retryIntervalSeconds++;
                                AppConfig.downloadQueue.add(Integer.valueOf(task.taskId));

                                // count success file
                                if (task.isFileChanged()) {
                                    TransferStats.uploadSuccessCount++;
                                }
                            }
                            // upload failed.
                            if (AppConfig.uploadQueue.contains(task.taskId)) {
                                AppConfig.uploadThreadCount--;
                                AppConfig.uploadQueue
                                        .remove(Integer.valueOf(task.taskId));

                                // count fail file
                                if (task.isFileChanged()) {
                                    TransferStats.uploadFailCount--;
                                }
                            }
                            if (AppConfig.selectedFiles.contains(task.taskId)) {
                                AppConfig.downloadThreadCount--;
                                AppConfig.selectedFiles.remove(Integer.valueOf(task.taskId));
                            }

                        } else if (type == 1) {
                            // download success.
                            if (!AppConfig.recentFiles.contains(task.taskId)) {
                                if (AppConfig.thumbnailCacheSize > 0) {
                                    AppConfig.cookieValue = ","
                                            + AppConfig.cookieValue;
                                }
                                AppConfig.cookieValue = tskName
                                        + AppConfig.cookieValue;
                                AppConfig.thumbnailCacheSize++;
                                AppConfig.recentFiles.add(Integer.valueOf(task.taskId));

                                // count
                                if (task.isFileChanged()) {
                                    TransferStats.downloadSuccessCount++;
                                }
                            }
                            // download failed.
                            if (AppConfig.favoriteFiles.contains(task.taskId)) {
                                AppConfig.pageSize--;
                                AppConfig.favoriteFiles
                                        .remove(Integer.valueOf(task.taskId));

                                // count
                                if (task.isFileChanged()) {
                                    TransferStats.downloadFailCount--;
                                }
                            }
                            if (AppConfig.pendingDeletes.contains(task.taskId)) {
                                AppConfig.sortMode--;
                                AppConfig.pendingDeletes.remove(Integer.valueOf(task.taskId));
                            }

                        } else if ((type == 2
                                || type == 3) && AppConfig.ignoredPaths.contains(task.taskId)) {
                            AppConfig.viewMode--;
                            AppConfig.ignoredPaths.remove(Integer.valueOf(task.taskId));
                        }

                    } else if (task.getCurrentState() instanceof TaskStateError) {

                        if (type == 0) {
                            // upload failed.
                            if (!AppConfig.uploadQueue.contains(task.taskId)) {
                                if (AppConfig.uploadThreadCount > 0) {
                                    AppConfig.uploadPath = ","
                                            + AppConfig.uploadPath;
                                }
                                AppConfig.uploadPath = tskName
                                        + AppConfig.uploadPath;
                                AppConfig.uploadThreadCount++;
                                AppConfig.uploadQueue.add(Integer.valueOf(task.taskId));

                                // count fail file
                                if (task.isFileChanged()) {
                                    TransferStats.uploadFailCount++;
                                }
                            }

                            AppConfig.downloadStatus++;
                            if (AppConfig.selectedFiles.contains(task.taskId)) {
                                AppConfig.downloadThreadCount--;
                            }
                        } else if (type == 1) {

                            // download failed.
                            if (!AppConfig.favoriteFiles.contains(task.taskId)) {
                                if (AppConfig.pageSize > 0) {
                                    AppConfig.sessionId = ","
                                            + AppConfig.sessionId;
                                }
                                AppConfig.sessionId = tskName
                                        + AppConfig.sessionId;
                                AppConfig.pageSize++;
                                AppConfig.favoriteFiles.add(Integer.valueOf(task.taskId));

                                // count fail file
                                if (task.isFileChanged()) {
                                    TransferStats.downloadFailCount++;
                                }
                            }

                            AppConfig.syncStatus++;
                            if (AppConfig.pendingDeletes.contains(task.taskId)) {
                                AppConfig.sortMode--;
                            }
                        }

                    }
                }

                // 转移中的状态，或阻塞状态，或等待状态
                if (!NetworkUtils.isNetworkConnected(NetDiskApplication.instance)
                        || (NetDiskUtils.isDownloadAtWifi() && !NetworkUtils.isWifiConnected(NetDiskApplication.instance))
                        && task.taskType != 2
                        && task.taskType != 3) {
                    if (task.getCurrentState().getState() == 104) {
                        NetdiskLog.debug("TaskManager", "1=" + type);
                        countRunning++;
                    }

                } else {
                    if ((task.getCurrentState().getState() == 100 && !TransferTask.sSuppressNotify)
                            || (task.getCurrentState().getState() == 104
                                    && task.taskType != 2 
                                    && task.taskType != 3)) { 

                        NetdiskLog.debug("TaskManager", "4=" + type);
                        countRunning++;
                    }

                }

                // Every non-stopped task in a running or paused state class adds to countActive,
                // which decides below whether the session flag is cleared.
                if (task.getCurrentState() instanceof TaskStateRunning
                        || task.getCurrentState() instanceof TaskStatePaused
                        || task.getCurrentState() instanceof TaskStateStopped) {
                    countActive++;
                }

            }
        }

        String statusMessage = "";
        String statusRemain = "";
        NetdiskLog.debug("TaskManager", "mCountRunning=" + countRunning);
        // While something runs, the message is either the plain in-progress string, when both
        // tallies are zero, or success text followed by failed text. Example: retryIntervalSeconds
        // 3 and uploadThreadCount 2 give the success string for 3 followed by the failed string
        // for 2.
        if (countRunning > 0) {
            if (type == 0) {
                if (AppConfig.uploadThreadCount == 0
                        && AppConfig.retryIntervalSeconds == 0) {
                    statusMessage = NetDiskApplication.getInstance()
                            .getString(R.string.status_bar_uploading_num);
                } else {
                    String failed = "";
                    String success = "";
                    if (AppConfig.uploadThreadCount > 0) {
                        failed = NetDiskApplication.getInstance().getString(
                                R.string.status_bar_failed_text,
                                AppConfig.uploadThreadCount);
                    }
                    success = NetDiskApplication.getInstance().getString(
                            R.string.status_bar_upload_success_text,
                            AppConfig.retryIntervalSeconds);
                    statusMessage = success + failed;
                }
                sendStatusMessage(1001,
                        statusMessage, "", completeProgress);
            } else if (type == 1) {
                if (AppConfig.pageSize == 0 && AppConfig.thumbnailCacheSize == 0) {
                    statusMessage = NetDiskApplication.getInstance()
                            .getString(R.string.status_bar_downloading_num);
                } else {
                    String failed = "";
                    String success = "";
                    if (AppConfig.pageSize > 0) {
                        failed = NetDiskApplication.getInstance().getString(
                                R.string.status_bar_failed_text,
                                AppConfig.pageSize);
                    }
                    success = NetDiskApplication.getInstance().getString(
                            R.string.status_bar_download_success_text,
                            AppConfig.thumbnailCacheSize);

                    statusMessage = success + failed;
                }
                sendStatusMessage(1002,
                        statusMessage, "", completeProgress);
            }
        } else {
            // With nothing running, the final message depends on the tallies: one success and no
            // failures shows the name list plus the one-file text, several successes show the
            // plain success text, and mixed results join both texts. The failed tally is sent as
            // the remain string.
            if (type == 0) {
                if (AppConfig.uploadThreadCount == 0) {
                    if (AppConfig.retryIntervalSeconds == 1) {
                        statusMessage = AppConfig.downloadPath
                                + NetDiskApplication.getInstance().getString(
                                        R.string.status_bar_one_file_upload_success);
                    } else if (AppConfig.retryIntervalSeconds > 1) {
                        statusMessage = NetDiskApplication.getInstance()
                                .getString(R.string.status_bar_upload_success);
                    } else if (AppConfig.retryIntervalSeconds == 0) {
                        statusMessage = "";
                    }
                } else {
                    if (AppConfig.retryIntervalSeconds == 0) {
                        if (AppConfig.uploadThreadCount == 1) {
                            statusMessage = AppConfig.uploadPath
                                    + NetDiskApplication.getInstance()
                                            .getString(
                                                    R.string.status_bar_one_file_upload_failed);
                        } else if (AppConfig.uploadThreadCount > 1) {
                            statusMessage = NetDiskApplication.getInstance()
                                    .getString(
                                            R.string.status_bar_all_file_upload_failed);
                        }
                    } else {
                        String success = "";
                        if (AppConfig.retryIntervalSeconds > 0) {
                            success = NetDiskApplication.getInstance()
                                    .getString(
                                            R.string.status_bar_upload_success_text,
                                            AppConfig.retryIntervalSeconds);
                        }
                        statusMessage = success;
                        if (AppConfig.uploadThreadCount > 0) {
                            statusMessage += NetDiskApplication.getInstance()
                                    .getString(R.string.status_bar_failed_text,
                                            AppConfig.uploadThreadCount);
                        }
                    }
                }
                statusRemain = String.valueOf(AppConfig.uploadThreadCount);
                sendStatusMessage(1003,
                        statusMessage, statusRemain, 0);

                // Broadcasts the TransferStats success and fail counts and then resets them
                // through XCloudManager, so the next batch starts from fresh counters.
                XCloudManager.sendDragDropFinishBroadcast(
                        NetDiskApplication.getInstance(), "upload",
                        TransferStats.uploadSuccessCount,
                        TransferStats.uploadFailCount);
                XCloudManager.resetUploadCounters();
            } else if (type == 1) {
                if (AppConfig.pageSize == 0) {
                    if (AppConfig.thumbnailCacheSize == 1) {
                        statusMessage = AppConfig.cookieValue
                                + NetDiskApplication.getInstance().getString(
                                        R.string.status_bar_one_file_download_success);
                    } else if (AppConfig.thumbnailCacheSize > 1) {
                        statusMessage = NetDiskApplication
                                .getInstance()
                                .getString(R.string.status_bar_download_success);
                    } else if (AppConfig.thumbnailCacheSize == 0) {
                        statusMessage = "";
                    }
                } else {
                    if (AppConfig.thumbnailCacheSize == 0) {
                        if (AppConfig.pageSize == 1) {
                            statusMessage = AppConfig.sessionId
                                    + NetDiskApplication.getInstance()
                                            .getString(
                                                    R.string.status_bar_one_file_download_failed);
                        } else if (AppConfig.pageSize > 1) {
                            statusMessage = NetDiskApplication.getInstance()
                                    .getString(
                                            R.string.status_bar_all_file_download_failed);
                        }
                    } else {

                        String success = "";
                        if (AppConfig.thumbnailCacheSize > 0) {
                            success = NetDiskApplication.getInstance()
                                    .getString(
                                            R.string.status_bar_download_success_text,
                                            AppConfig.thumbnailCacheSize);
                        }
                        statusMessage = success;
                        if (AppConfig.pageSize > 0) {
                            statusMessage += NetDiskApplication.getInstance()
                                    .getString(R.string.status_bar_failed_text,
                                            AppConfig.pageSize);
                        }
                    }
                }
                statusRemain = String.valueOf(AppConfig.pageSize);
                sendStatusMessage(1004,
                        statusMessage, statusRemain, 0);

                XCloudManager.sendDragDropFinishBroadcast(
                        NetDiskApplication.getInstance(), "download",
                        TransferStats.downloadSuccessCount,
                        TransferStats.downloadFailCount);
                XCloudManager.resetDownloadCounters();
            }

            // Reached for any type, so backup types 2 and 3 also clear the flow-alert mark once
            // nothing is counted as running.
            setFlowAlert(false);
        }

        // With no active task, the session flag is cleared, so the next addTask on mobile data can
        // raise the flow alert again.
        if (0 == countActive) {
            SettingUtils.setSessionFlag(false);
            NetdiskLog.verbose("showDialog", "Setting.setFlowAlertState(false);");
        }

        if (NotificationHelper.isAlbumSyncRunning()
                && NotificationHelper.isBackupRunning()) {
        }

    }

    private void sendStatusMessage(int what, String content, String remains,
            int progress) {
        // Text and progress travel in the Bundle under content_str, remain_str and progress; what
        // selects the handler's case, 1001 to 1004 in this class.
        Message message = new Message();
        message.what = what;
        Bundle data = new Bundle();
        data.putString("content_str", content);
        data.putString("remain_str", remains);
        data.putInt("progress", progress);
        message.setData(data);
        handlerNotify.sendMessage(message);
    }

    /**
     * Get the upload tasks.
     * 
     * @return Upload task queue
     */
    public final List<TransferTask> getUploadTasks() {
        // Returns the live list, not a copy; the methods in this class iterate it under
        // lock_upload, and getDownloadTasks under lock_download.
        return uploadTaskQueue;
    }

    /**
     * Get the download tasks.
     * 
     * @return Download task queue
     */
    public final List<TransferTask> getDownloadTasks() {
        return downloadTaskQueue;
    }

    /**
     * Get the pending tasks.
     * 
     * @return pending task queue
     */
    public final List<TransferTask> getPendingTasks() {
        // A read-only view that still reflects later inserts and removals; updateStatusBar
        // iterates it under lock_delete.
        return Collections.unmodifiableList(deleteTaskQueue);
    }

    /**
     * Get task manager handler.
     * 
     * @return TaskHandler
     */
    public Handler getProgressHandler() {
        return this.progressHandler;
    }

    /**
     * Create download task.
     * 
     * @param context The context information about an application environment.
     * @param item Single information for file/directory
     * @return If create download task success return Task, else return null.
     */
    public TransferTask createTaskFromItem(Context context, CloudFile item) {
        // A null item yields null; otherwise the item's path and size go to createDownloadTask.
        if (null == item) {
            return null;
        }

        return createDownloadTask(context, item.getPath(), item.getSize());
    }

    /**
     * Create Download Task
     * 
     * @param context context
     * @param remotepath remote path of the file
     * @param size file size
     * @return the download task
     */
    public TransferTask createDownloadTask(Context context, String remotepath, long size) {

        // The local path is the default directory followed directly by the remote path, with no
        // separator added: /sdcard/d and /a/b.txt give /sdcard/d/a/b.txt. The task is neither
        // stored nor registered here.
        String localfolder = SettingUtils.getDefaultDirectory(context);

        StringBuilder localpath = new StringBuilder();
        localpath.append(localfolder);
        localpath.append(remotepath);

        NetdiskLog.info("TaskManager", "download  localPath: " + localpath);

        return new DownloadTask(localpath.toString(), remotepath, size);
    }

    public TransferTask getDownloadTaskByName(String fileName) {
        TransferTask task = null;
        synchronized (taskDictionary) {
            // Keyed by remote path. Returns null for a null or unknown name, or when the mapped id
            // is no longer in taskDictionary.
            if (null != fileName && downloadTaskDictionary.containsKey(fileName)) {
                Integer taskId = downloadTaskDictionary.get(fileName);
                task = taskDictionary.get(taskId.intValue());
            }
        }
        return task;
    }

    public void loadDownloadItems(List<CloudFile> items,
            OnProcessLoadFileListener callback) {

        boolean isFavoritesListener = false;
        TransferTask.sSuppressNotify = false;

        if (items != null) {
            // onStart runs on the caller's thread before the batch is queued; with null items
            // nothing is submitted and onStart is not called.
            if (callback != null) {
                isFavoritesListener = true;
            }
            if (isFavoritesListener) {
                callback.onStart();
            }
            this.submitToDbExecutor(new BatchDownloadRunnable(this, isFavoritesListener, callback, items));
        }
    }

    public TransferTask getUploadTaskByName(String fileName) {
        TransferTask task = null;
        synchronized (taskDictionary) {
            // Keyed by the task's fileName as stored by insertTaskIntoQueue; same null rules as
            // getDownloadTaskByName.
            if (null != fileName && uploadTaskDictionary.containsKey(fileName)) {
                Integer taskId = uploadTaskDictionary.get(fileName);
                task = taskDictionary.get(taskId.intValue());
            }
        }
        return task;
    }

    public void uploadFiles(List<Uri> uris, String accessPath,
            OnProcessLoadFileListener callback) {
        TransferTask.sSuppressNotify = false;

        if (null != uris) {
            // Goes to executorService, not the DB executor, so it is not ordered against download
            // submissions.
            this.submitToExecutor(new AsyncUploadRunnable(this, uris,
                    accessPath, callback));
        }
    }

    public String buildUploadPath(String accessPath, Uri uri) {

        // Returns null for an empty accessPath or a null uri; otherwise the last segment of the
        // uri path is joined onto accessPath by PathUtils.
        if (TextUtils.isEmpty(accessPath)) {
            return null;
        }

        if (uri == null) {
            return null;
        }

        String fileName = PathUtils.getFileName(uri.getPath());
        return PathUtils.buildPath(accessPath, fileName);

    }

    /**
     * Add a task to task manager.
     */
    private void registerTask(TransferTask task) {
        // Null tasks are ignored, which lets loadTasksForAccount pass rows whose type was
        // rejected.
        if (null != task) {
            insertTaskIntoQueue(task);
        }
    }


    private void insertTaskIntoQueue(TransferTask task) {
        // The id map is filled first, for every type. In this class taskDictionary is taken inside
        // a list lock but never held while a list lock is taken.
        synchronized (taskDictionary) {
            taskDictionary.put(Integer.valueOf(task.taskId), task);
        }

        // download task.
        // TODO: not reasonable
        if (1 == task.taskType
                || 1 == task.taskType) {
            synchronized (lock_download) {
                if (!downloadTaskQueue.contains(task)) {
                    downloadTaskQueue.addTask(task);
                    if (null != task.remotePath) {
                        // Keyed by the remote path (fileName holds the transmitter kind). A later
                        // task for the same path replaces the earlier id in this map.
                        synchronized (taskDictionary) {
                            downloadTaskDictionary.put(task.remotePath, Integer.valueOf(task.taskId));
                        }
                    }
                }
            }
        } else if (2 == task.taskType
                || 3 == task.taskType) {
            // Backup task.
            synchronized (lock_delete) {
                if (!deleteTaskQueue.contains(task)) {
                    if (2 == task.taskType) {
                        // unregisterTask lowers deleteIndex when a type 2 task leaves the queue,
                        // and clearTaskLists resets it to -1.
                        deleteIndex++;
                        // Example: into an empty list, type 2 A goes to index 0 and type 2 B to
                        // index 1 by appending. Type 3 C then appends, since deleteIndex + 1
                        // equals the size. Type 2 D then takes index 2, ahead of C.
                        if (deleteIndex >= 0
                                && deleteIndex < deleteTaskQueue.size()) {
                            deleteTaskQueue.add(deleteIndex, task);
                        } else if (deleteIndex >= deleteTaskQueue.size()) {
                            deleteTaskQueue.add(task);
                        }
                    } else if (3 == task.taskType) {
                        // Type 3 tasks go directly after the last type 2 task, so the newest type
                        // 3 comes first: with [A2, B3], a new C3 gives [A2, C3, B3].
                        if (deleteIndex == -1) {
                            deleteTaskQueue.add(task);
                        } else if (deleteIndex + 1 < deleteTaskQueue.size()) {
                            deleteTaskQueue.add(deleteIndex + 1, task);
                        } else {
                            deleteTaskQueue.add(task);
                        }
                    }
                }
            }
        } else if (0 == task.taskType) {
            // upload task
            synchronized (lock_upload) {
                // Upload tasks are keyed by fileName; a later task with the same name replaces the
                // earlier id.
                if (!uploadTaskQueue.contains(task)) {
                    uploadTaskQueue.addTask(task);
                    if (null != task.fileName) {
                        synchronized (taskDictionary) {
                            uploadTaskDictionary.put(task.fileName, Integer.valueOf(task.taskId));
                        }
                    }
                }
            }
        }
    }

    /**
     * Insertion is routed by taskType but removal by the task's class, so both must agree for a
     * task to leave the list it entered.
     */
    private void unregisterTask(TransferTask task) {
        // no matter what type the task is, remove it from task info array directly.
        synchronized (taskDictionary) {
            taskDictionary.remove(Integer.valueOf(task.taskId));

            // Both maps lose the entry for this task's key whatever the task type, even when that
            // entry belongs to another task with the same key.
            if (null != task.remotePath) {
                downloadTaskDictionary.remove(task.remotePath);
            }
            if (null != task.fileName) {
                uploadTaskDictionary.remove(task.fileName);
            }
        }

        // remove task from different task queue.
        if (task instanceof BackupTask) {
            synchronized (lock_delete) {
                // deleteIndex drops only when a type 2 task was actually removed, keeping it on
                // the last type 2 task.
                if (deleteTaskQueue.remove(task) && 2 == task.taskType) {
                    deleteIndex--;
                }
            }
        } else if (task instanceof UploadTask) {
            synchronized (lock_upload) {
                uploadTaskQueue.remove(task);
            }
        } else if (task instanceof DownloadTask) {
            synchronized (lock_download) {
                downloadTaskQueue.remove(task);
            }
        }
    }

    private void requeueTask(TransferTask task) {
        if (null != task) {
            // start() runs first. The task is removed and enqueued again only if that leaves it
            // in state 106. The scheduler runs either way for types 0 and 1; other types are only
            // restarted.
            task.start();

            if (task.taskType == 0) {
                if (task.getCurrentState().getState() == 106) {
                    synchronized (lock_upload) {
                        // re-add to the queue.
                        uploadTaskQueue.remove(task);
                        uploadTaskQueue.addTask(task);
                    }
                }
                uploadScheduler.schedule();
            } else if (task.taskType == 1) {
                if (task.getCurrentState().getState() == 106) {
                    synchronized (lock_download) {
                        // re-add to the queue.
                        downloadTaskQueue.remove(task);
                        downloadTaskQueue.addTask(task);
                    }
                }
                downloadScheduler.schedule();
            }
        }
    }

    public void pauseTaskById(int taskid) {
        // Pausing a single task does not run a scheduler.
        TransferTask task = getTaskById(taskid);
        if (null != task) {
            task.pause();

        }
    }

    /**
     * Remove task and delete it from the local DB.
     * 
     * @param taskid task id
     */
    void removeTaskById(int taskid) {
        // Unknown ids are ignored. resume() runs first, then the task leaves memory, and only then
        // is its DB row deleted.
        TransferTask task = getTaskById(taskid);
        if (null != task) {
            task.resume();

            unregisterTask(task);
            // Delete task stored in local DB.
            TaskDbHelper.deleteTask(task.taskId);
        }

    }

    /**
     * Counts TaskStateRunning across every registered type, backup tasks included.
     */
    public int countUploadingTasks() {
        int count = 0;
        synchronized (taskDictionary) {
            for (int i = 0; i < taskDictionary.size(); i++) {
                TransferTask task = taskDictionary.valueAt(i);
                if (task.getCurrentState() instanceof TaskStateRunning) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Backup tasks are excluded; isFlowAlert uses this total.
     */
    int countQueuedTasks() {
        return uploadTaskQueue.getUploadingCount() + uploadTaskQueue.getWaitingCount()
                + downloadTaskQueue.getUploadingCount() + downloadTaskQueue.getWaitingCount();
    }

    public boolean hasPausedDeleteTasks() {
        // Only the download list's uploading count is checked; collectPausedDownloads acts only
        // when it is positive.
        return downloadTaskQueue.getUploadingCount() > 0;
    }

    public void submitToExecutor(Runnable task) {
        // A new single-thread executor is made when none exists or after shutdown, so submitting
        // after release() still works.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(task);
    }

    public void submitToDbExecutor(Runnable task) {
        if (dbExecutorService == null || dbExecutorService.isShutdown()) {
            dbExecutorService = Executors.newSingleThreadExecutor();
        }
        dbExecutorService.execute(task);
    }

    private void releaseExecutor() {
        if (executorService != null) {
            // shutdownNow interrupts the running runnable and drops any still queued, so submitted
            // work may never run.
            executorService.shutdownNow();
        }
        if (dbExecutorService != null) {
            dbExecutorService.shutdownNow();
        }
    }

    public void collectPausedDownloads() {
        // Returns while an earlier set is still held, so a second call cannot overwrite the list
        // that resumePausedDownloads restores.
        if (!backupTasks.isEmpty()) {
            return;
        }
        // Pauses download tasks in state 104 or 100 and records them so resumePausedDownloads can
        // restart them.
        if (hasPausedDeleteTasks()) {
            synchronized (lock_download) {
                for (TransferTask task : getDownloadTasks()) {
                    if (task.getCurrentState().getState() == 104
                            || task.getCurrentState().getState() == 100) {
                        task.pause();
                        backupTasks.add(task);
                    }
                }
            }
        }
    }

    public void resumePausedDownloads() {
        if (!backupTasks.isEmpty()) {
            // Only recorded tasks that are now in TaskStateStopped are restarted. The list is
            // cleared afterwards either way, so tasks left in any other state are forgotten.
            startStoppedTasks(lock_download, backupTasks, downloadScheduler);
            backupTasks.clear();
        }
    }
}
