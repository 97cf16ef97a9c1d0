/*
 * Runs album photo and video backup as a started service. It takes a server-side lock, keeps the
 * lock alive with a timer, syncs the server md5 list and the user conf, queries the album for new
 * media and hands the results to AlbumBackupTaskManager. onStart routes each intent: refresh-lock
 * messages go to one HandlerThread, prepare messages go to another, cancel runs inline and
 * other-app lock requests run through OtherAppLockTask. Errors from lock or network calls set
 * errorCode and cancel the backup, and finishBackup reports the outcome through the caller's
 * ResultReceiver. Start ids are queued so that stopSelfSafely releases them in arrival order.
 */
package com.baidu.netdisk.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.scheduler.AlbumBackupTaskManager;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.backup.albumbackup.BackupQueryHelper;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupFlags;
import com.baidu.netdisk.backup.albumbackup.model.AlbumQueryBean;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.userconf.UserConfBean;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

/**
 * 备份相关的后台服务
 */
public class BackupService extends Service {
    /**
     * Names used by the album backup. TABLE_NAME is the remote folder the album backup uploads
     * into ("/来自：" plus the device model), which also names the md5 list the server keeps for it;
     * ALBUM_INFO_STRING is the same folder as given to album queries.
     */
    public static final class AlbumBackupInfo {

        /**
         * Built from AppConfig.deviceModelHeader when AlbumBackupInfo is first initialised, so
         * later changes to that field are not seen.
         */
        public static final String TABLE_NAME = "/" + AppConfig.deviceModelHeader;

        public static final String ALBUM_INFO_STRING = TABLE_NAME;

        private AlbumBackupInfo() {
        }
    }

    /*package*/
    boolean cancelled = false;

    /**
     * Monitor shared by queryAlbumTask and every AlbumBackupTaskManager call that takes it. new
     * Integer(0) gives a distinct object, whereas Integer.valueOf(0) could return a cached
     * instance that unrelated code also locks on.
     */
    public static final Integer albumLock = new Integer(0);
    /**
     * handler runs in a new created thread
     */
    private volatile Looper albumLooper;
    /**
     * Queue for prepare work. onStart checks it with hasMessages so that at most one prepare
     * message waits at a time.
     */
    private volatile BackupHandler albumHandler;
    private volatile HandlerThread albumThread;
    /**
     * The refresh-lock work has its own looper so it never waits behind long album work in the
     * other queue.
     */
    private volatile Looper refreshLooper;
    private volatile BackupHandler refreshHandler;
    private volatile HandlerThread refreshThread;

    /**
     * Replaced on every startRefreshLock call. cancelRefreshTimer cancels it but leaves the field
     * set.
     */
    private Timer refreshTimer;
    /**
     * Only read in onStartCommand, and it defaults to false, so START_NOT_STICKY is returned
     * unless something assigns it.
     */
    private boolean redeliverIntents;
    /*package*/
    int errorCode;

    /**
     * Client used for lock get, release and md5 sync.
     */
    BackupServiceHelper lockClient = new BackupServiceHelper();

    /**
     * Start ids in arrival order, guarded by the BackupService.class monitor in recordStartId and
     * stopSelfSafely.
     */
    private ArrayList<Integer> pendingStartIds;
    /**
     * Holds an entry when a prepare request arrived while cancelled. onDestroy uses a non-empty
     * list as the cue to restart backup.
     */
    private ArrayList<String> pendingActions;

    /**
     * Maps a tag that equals the hashCode of a known action string to 101 for prepare, 102 for
     * query or 103 for upload. Any other tag gives 104, so unknown tags are not distinguished from
     * one another.
     */
    int getActionCode(int tag) {
        if ("com.baidu.netdisk.ACTION_PREPARE_BACKUP".hashCode() == tag) {
            return 101;
        }
        if ("com.baidu.netdisk.ACTION_QUERY_TASK".hashCode() == tag) {
            return 102;
        }
        if ("com.baidu.netdisk.ACTION_UPLOAD_TASK".hashCode() == tag) {
            return 103;
        }
        return 104;
    }

    @Override
    public void onCreate() {
        NetdiskLog.info("BackupTaskService", "oncreate");
        super.onCreate();
        pendingStartIds = new ArrayList<Integer>();
        pendingActions = new ArrayList<String>();
        albumThread = new HandlerThread("IntentService[AlbumbackupActionThread]",
                Process.THREAD_PRIORITY_LOWEST);
        albumThread.start();

        albumLooper = albumThread.getLooper();
        albumHandler = new BackupHandler(this, albumLooper);

        refreshThread = new HandlerThread("IntentService[refreshLockThread]",
                Process.THREAD_PRIORITY_LOWEST);
        refreshThread.start();
        refreshLooper = refreshThread.getLooper();
        refreshHandler = new BackupHandler(this, refreshLooper);
        errorCode = 0;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Recorded before routing, so every branch that calls stopSelfSafely has an id to pop.
        recordStartId(startId);
        String action = intent.getAction();
        NetdiskLog.debug("BackupTaskService", "onStart:" + action);
        if ("com.baidu.netdisk.ACTION_REFRESH_LOCK".equals(action)) {
            // The message's what is the action's hashCode, arg1 carries the start id and obj
            // carries the intent for the handler.
            int what = "com.baidu.netdisk.ACTION_REFRESH_LOCK".hashCode();
            Message msg = refreshHandler.obtainMessage(what);
            msg.arg1 = startId;
            msg.obj = intent;
            refreshHandler.sendMessage(msg);
        } else if ("com.baidu.netdisk.ACTION_CANCEL_BACKUP".equals(action)) {
            // Cancel runs directly on the calling thread instead of being queued, so it is not
            // stuck behind queued album work.
            ResultReceiver receiver = intent.getParcelableExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER");
            String bduss = intent.getStringExtra("com.baidu.netdisk.EXTRA_BDUSS");
            cancelBackup(bduss, receiver);
            stopSelfSafely();
        } else if ("com.baidu.netdisk.ACTION_OTHER_APP_GET_LOCK".equals(action)) {
            new OtherAppLockTask(this).execute(intent);
        } else {
            // While a cancel is in progress, the request is only remembered. onDestroy then
            // restarts backup through AlbumBackupRestoreManager.
            if (cancelled) {
                pendingActions.add("com.baidu.netdisk.ACTION_PREPARE_BACKUP");
                stopSelfSafely();
                return;
            }
            // getActionCode returns 103 here, so this checks for album messages whose what is 103.
            // In that case the intent runs on a new thread through BackupIntentRunnable instead of
            // being queued.
            if (albumHandler.hasMessages(getActionCode("com.baidu.netdisk.ACTION_UPLOAD_TASK".hashCode()))) {
                NetdiskLog.debug("BackupTaskService", "isuploading ,do query");
                new Thread(new BackupIntentRunnable(this, intent)).start();
                stopSelfSafely();
                return;
            }
            int what = "com.baidu.netdisk.ACTION_PREPARE_BACKUP".hashCode();
            // Drops the request if a prepare message is already waiting. Its start id is still
            // released.
            if (albumHandler.hasMessages(what)) {
                NetdiskLog.debug("BackupTaskService", "has prepare task stopself end");
                stopSelfSafely();
                return;
            }
            Message msg = buildPrepareMessage(intent);
            msg.arg1 = startId;
            albumHandler.sendMessage(msg);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // With the default false, START_NOT_STICKY means the system does not recreate the service
        // after it is killed, unless start requests are still pending.
        return redeliverIntents ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Returns false when cancelled or when the bduss is unusable, and true otherwise, including
     * for an action none of the branches match. For example, an empty bduss cancels the refresh
     * timer and returns false.
     */
    protected boolean handleIntent(Intent intent) {
        if (cancelled) {
            NetdiskLog.debug("BackupTaskService", "cancel backup");
            return false;
        }
        String bduss = intent.getStringExtra("com.baidu.netdisk.EXTRA_BDUSS");
        // Drops an intent whose bduss is empty or no longer matches the logged-in account, and
        // stops refreshing the lock for it.
        if (TextUtils.isEmpty(bduss) || !bduss.equals(AccountUtils.getInstance().getBduss())) {
            NetdiskLog.info("BackupTaskService", "action cancel");
            cancelRefreshTimer();
            return false;
        }
        String action = intent.getAction();
        NetdiskLog.debug("BackupTaskService", "action=" + action);
        ResultReceiver receiver = intent.getParcelableExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER");
        if ("com.baidu.netdisk.ACTION_PREPARE_BACKUP".equals(action)) {
            startBackupTask(receiver, bduss);
        } else if ("com.baidu.netdisk.ACTION_QUERY_TASK".equals(action)) {
            queryAlbumTask(receiver, bduss);
        } else if ("com.baidu.netdisk.ACTION_OTHER_APP_GET_LOCK".equals(action)) {
            handleOtherAppGetLock(receiver, bduss);
        } else if ("com.baidu.netdisk.ACTION_GET_MD5_LIST".equals(action)) {
            fetchMd5List(receiver, bduss);
        } else if ("com.baidu.netdisk.ACTION_CANCEL_BACKUP".equals(action)) {
            cancelBackup(bduss, receiver);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        NetdiskLog.info("BackupTaskService", "onDestroy");
        // Quitting the loopers discards any queued messages before the restart check below runs.
        quitHandlerThreads();
        cancelRefreshTimer();
        AlbumBackupTaskManager.getInstance().destroy();
        cancelled = false;
        // The list is cleared before the restart, so a second destroy does not restart again.
        if (pendingActions.size() > 0) {
            pendingActions.clear();
            AlbumBackupRestoreManager.getInstance().startBackup();
        }
    }

    /**
     * Looper.quit drops pending messages without running them.
     */
    private void quitHandlerThreads() {
        albumLooper.quit();
        refreshLooper.quit();
    }

    void startBackupTask(ResultReceiver receiver, String bduss) {
        if (!acquireLock(receiver, bduss)) {
            NetdiskLog.debug("BackupTaskService", "getLock failed");
            return;
        }
        startRefreshLock(receiver, bduss);
        boolean bool = fetchMd5List(receiver, bduss);
        if (bool) {
            boolean isUserConfGet = ConfigStore2.getBoolean("is_get_userconf_ok", false);
            if (!isUserConfGet) {
                fetchBackupUserConf(receiver, bduss);
            }
        } else {
            NetdiskLog.debug("BackupTaskService", "getMd5 failed");
        }
    }

    /**
     * Holds albumLock for the whole query and the task hand-off, so it cannot interleave with
     * other code that takes that lock. It returns the query result and calls startAlbumUpload even
     * when the size is 0.
     */
    final AlbumQueryBean queryAlbumTask(ResultReceiver receiver, String bduss) {
        AlbumQueryBean querybean = null;
        synchronized (albumLock) {  // 与上传共用同一把锁
            AlbumBackupFlags.setQuerying(true);
            // When no backup is running, the receiver first gets state 7 with result code 2,
            // before any querying happens.
            if (!AlbumBackupFlags.isBackingUp()) {
                sendQueryError(receiver);
            }
            NetdiskLog.info("BackupTaskService", "queryAlbumTask");
            BackupServiceHelper helper = new BackupServiceHelper();
            // Up to 800 stored albumbackup task records for this bduss are passed to queryAlbum
            // together with the auto-backup flags.
            LinkedList<String> oldList = helper.getLimitBackupTasks(this,
                    bduss, "albumbackup", 800);
            AlbumBackupBean bean = AlbumBackupTaskManager.getInstance().getCurrentBean(albumLock);
            if (null != bean) {
                // The bean currently being handled by the task manager goes to the front of the
                // list.
                oldList.add(0, bean.buildValue());
            }
            BackupQueryHelper queryhelper = new BackupQueryHelper();
            int flags = getAutoBackupFlags();
            querybean = queryhelper.queryAlbum(this, flags, oldList);
            int querySize = querybean.getSize();

            // With no new media, noNewAlbum is set and querying is cleared. State 3 with code 1 is
            // sent only if no backup is running.
            if (querySize == 0) { // 没有查询到新的的备份
                NetdiskLog.info("BackupTaskService", "no album need backup");
                AlbumBackupFlags.setNoNewAlbum(true);
                AlbumBackupFlags.setQuerying(false);
                if (!AlbumBackupFlags.isBackingUp()) {
                    BackupInfo info = new BackupInfo(3);
                    Bundle data = new Bundle();
                    data.putParcelable("com.baidu.netdisk.EXTRA_RESULT", info);
                    receiver.send(1, data); // 发送没有照片需要备份
                }
            } else {
                AlbumBackupFlags.setNoNewAlbum(false);
                NetdiskLog.info("BackupTaskService", "end query, begin upload");
                if (querybean != null) {
                    NetdiskLog.debug("BackupTaskService", "addtoAlbumList querybeansize=" + querybean.getSize());
                }
            }
            startAlbumUpload(querybean, bduss, receiver);
        }
        return querybean;
    }

    /**
     * querying is cleared before scheduling. errorCode is overwritten only while it is still 0, so
     * the first error wins: an earlier 1003 survives whatever state backupEnd reports.
     */
    final void uploadAlbumTask(ResultReceiver receiver, String bduss) {
        NetdiskLog.info("BackupTaskService", "uploadAlbumTask");
        AlbumBackupTaskManager.getInstance().resetSuccessCount(albumLock);
        AlbumBackupFlags.setQuerying(false);
        BackupInfo backupEnd = AlbumBackupTaskManager.getInstance().scheduleNextTask(albumLock,
                new BackupCallback(receiver, bduss, this));
        if (errorCode == 0) {
            errorCode = backupEnd.getState();
        }
    }

    /**
     * Video and photo lists are queued into the TABLE_NAME folder, with a callback bound to this
     * receiver and bduss.
     */
    private void startAlbumUpload(AlbumQueryBean querybean, String bduss, ResultReceiver receiver) {
        AlbumBackupTaskManager.getInstance().addTasks(NetDiskApplication.getInstance(),
                querybean.videoList, querybean.photoList, AlbumBackupInfo.TABLE_NAME,
                new BackupCallback(receiver, bduss, this));
    }

    /**
     * On success, errorCode is reset, state 1007 is sent with code 2 and the lock is released at
     * once, so this path never keeps the lock.
     */
    private void handleOtherAppGetLock(ResultReceiver receiver, String bduss) {
        if (!acquireLock(receiver, bduss)) {
            return;
        }
        errorCode = 0;
        Bundle data = new Bundle();
        BackupInfo info = new BackupInfo(1007);
        data.putParcelable("com.baidu.netdisk.EXTRA_RESULT", info);
        receiver.send(2, data);
        releaseLock(receiver, bduss);
    }

    /**
     * Always sets errorCode to 1008 and cancels, whatever the action.
     */
    void handleIOException(ResultReceiver receiver, String action, String bduss) {
        NetdiskLog.info("BackupTaskService", "IOException");
        errorCode = 1008;
        cancelBackup(bduss, receiver);
    }

    /*package*/
    final void handleRemoteException(RemoteException exception, String action,
                                     ResultReceiver receiver, String bduss) {
        // Only codes 1003 and 1005 are recorded and cancel the backup. Any other code is ignored
        // here.
        switch (exception.getErrorCode()) {
            case 1003:
                errorCode = 1003;
                cancelBackup(bduss, receiver);
                break;
            case 1005:
                errorCode = 1005;
                cancelBackup(bduss, receiver);
                break;
        }
    }

    private Message buildPrepareMessage(Intent intent) {
        // what is the prepare action's hashCode, which is the value onStart tests with
        // hasMessages.
        Message msg = albumHandler.obtainMessage();
        msg.obj = intent;
        msg.what = "com.baidu.netdisk.ACTION_PREPARE_BACKUP".hashCode();
        return msg;
    }

    /**
     * Bit 1 is photo and bit 2 is video. Both enabled gives 3, neither gives 0.
     */
    private int getAutoBackupFlags() {
        boolean autoPhoto = ConfigStore2.getBoolean("photo_auto_backup", false);
        boolean autoVideo = ConfigStore2.getBoolean("video_auto_backup", false);
        int result = 0;
        if (autoPhoto) {
            result |= 1; // 照片
        }

        if (autoVideo) {
            result |= 2; // 视频
        }
        return result;
    }

    /**
     * Returns false when the lock is refused or a call throws. An IOException, or a
     * RemoteException with code 1003 or 1005, also cancels the backup.
     */
    private boolean acquireLock(ResultReceiver receiver, String bduss) {
        NetdiskLog.info("BackupTaskService", "getlock");
        boolean success = false;
        try {
            String deviceId = NetDiskUtils.getDeviceId(NetDiskApplication.getInstance());
            success = lockClient.getLock2(bduss, "netdisk", deviceId, 0);
        } catch (RemoteException remoteException) {
            NetdiskLog.error("BackupTaskService", "", remoteException);
            handleRemoteException(remoteException, "com.baidu.netdisk.ACTION_GET_LOCK", receiver, bduss);
        } catch (IOException e) {
            NetdiskLog.error("BackupTaskService", "", e);
            handleIOException(receiver, "com.baidu.netdisk.ACTION_GET_LOCK", bduss);
        }
        return success;
    }

    private void startRefreshLock(ResultReceiver receiver, String bduss) {
        NetdiskLog.info("BackupTaskService", "refreshLock");
        // Cancelling first leaves only one refresh timer running. The new timer is a daemon that
        // runs at once, then every 90000 ms.
        cancelRefreshTimer();
        refreshTimer = new Timer(true);
        RefreshLockTask refreshTask = new RefreshLockTask(
                this, receiver, bduss);
        refreshTimer.schedule(refreshTask, 0, 90 * 1000);
        NetdiskLog.debug("BackupTaskService", "refreshLock:" + false);
    }

    final void cancelRefreshTimer() {
        // Timer.cancel may be called repeatedly. The null check only matters before the first
        // startRefreshLock.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Errors are routed to the same handlers as acquireLock. Nothing tells the caller whether the
     * release succeeded.
     */
    private void releaseLock(ResultReceiver receiver, String bduss) {
        String deviceId = NetDiskUtils.getDeviceId(NetDiskApplication.getInstance());
        try{
            lockClient.releaseLock2(bduss, "netdisk", deviceId, 0);
        } catch (RemoteException remoteException) {
            NetdiskLog.error("BackupTaskService", "", remoteException);
            handleRemoteException(remoteException, "com.baidu.netdisk.ACTION_RELEASE_LOCK", receiver, bduss);
        } catch (IOException e1) {
            NetdiskLog.error("BackupTaskService", "", e1);
            handleIOException(receiver, "com.baidu.netdisk.ACTION_RELEASE_LOCK", bduss);
        }
    }


    private boolean fetchMd5List(ResultReceiver receiver, String bduss) {
        NetdiskLog.info("BackupTaskService", "getMd5List");
        // md5_cursor is null on the first sync. The result is synced through this service's
        // ContentResolver.
        String cursor = ConfigStore2.getString("md5_cursor", null);
        String tablename = AlbumBackupInfo.TABLE_NAME;
        String account = AppConfig.accountName;
        ContentResolver resolver = this.getContentResolver();
        boolean result = false;
        try {
            result = lockClient.syncMd5List(bduss, cursor, tablename, account, resolver, 0);
        } catch (RemoteException remoteException) {
            NetdiskLog.error("BackupTaskService", "", remoteException);
            handleRemoteException(remoteException, "com.baidu.netdisk.ACTION_GET_MD5_LIST", receiver, bduss);
            return false;
        } catch (IOException e) {
            NetdiskLog.error("BackupTaskService", "", e);
            handleIOException(receiver, "com.baidu.netdisk.ACTION_GET_MD5_LIST", bduss);
            return false;
        }
        // A successful sync chains into the user-conf fetch only if that conf has not been fetched
        // yet.
        if (result) {
            boolean isUserConfGet = ConfigStore2.getBoolean("is_get_userconf_ok", false);
            if (!isUserConfGet) {
                fetchBackupUserConf(receiver, bduss);
            }
        }
        return result;
    }

    private boolean fetchBackupUserConf(ResultReceiver receiver, String bduss) {
        boolean result = true;
        NetdiskLog.info("BackupTaskService", "getBackupUserConf");
        boolean isUserConfGet = ConfigStore2.getBoolean("is_get_userconf_ok", false);
        // When the conf is already cached, the receiver gets a true boolean with code 1 and the
        // method returns true without a network call.
        if (isUserConfGet) {
            Bundle data = new Bundle();
            data.putBoolean("com.baidu.netdisk.EXTRA_RESULT", true);
            receiver.send(1, data);
        } else {
            try {
                BackupServiceHelper helper = new BackupServiceHelper();
                result = helper.getUserConfWithRetry("albumbackup", bduss, "albumbackup",
                        getContentResolver(), 0);
                // The flag is persisted only after a successful fetch, so a failed fetch is
                // retried on the next call.
                if (result) {
                    ConfigStore2.putBoolean("is_get_userconf_ok", true);
                    ConfigStore2.commit();
                }
            } catch (RemoteException remoteException) {
                NetdiskLog.error("BackupTaskService", "", remoteException);
                handleRemoteException(remoteException, "com.baidu.netdisk.ACTION_GET_USERCONF_LIST", receiver, bduss);
                result = false;
            } catch (IOException e1){
                NetdiskLog.error("BackupTaskService", "", e1);
                handleIOException(receiver, "com.baidu.netdisk.ACTION_GET_USERCONF_LIST", bduss);
                result = false;
            }
        }
        return result;
    }

    boolean finishBackup(ResultReceiver receiver) {
        NetdiskLog.info("BackupTaskService", "backupend");
        boolean success = false;
        // album_backup_once and backingUp are updated before the outcome is known, so they change
        // whether or not anything was uploaded.
        ConfigStore.putBoolean("album_backup_once", true);
        ConfigStore.commit();
        int successback = getSuccessCount();
        NetdiskLog.debug("BackupTaskService", "successCount:" + successback + " extrainfo=" + errorCode);
        DailyActiveManager.reportBackgroundAlbumBackup();
        AlbumBackupFlags.setBackingUp(false);
        Bundle data;
        BackupInfo info;
        // If any file succeeded, state 5 carries the current time, that time is stored and code 1
        // is sent. Otherwise state 5 carries the last stored end time (0 if none) with code 2.
        // Both carry errorCode.
        if (successback > 0) { // 有备份文件
            success = true;
            long endTime = System.currentTimeMillis();
            info = new BackupInfo(5);
            info.setTime(endTime);
            info.setExtraInfo(errorCode);

            ConfigStore2.putLong("album_process_end_time", endTime);
            ConfigStore2.commit();

            data = new Bundle();
            data.putParcelable("com.baidu.netdisk.EXTRA_RESULT", info);
            receiver.send(1, data);
        } else {
            long endTime = ConfigStore2.getLong("album_process_end_time", 0L);
            info = new BackupInfo(5);
            info.setTime(endTime);
            info.setExtraInfo(errorCode);

            data = new Bundle();
            data.putParcelable("com.baidu.netdisk.EXTRA_RESULT", info);
            receiver.send(2, data);
        }
        // Tasks are cleared after the receiver has been told the outcome.
        AlbumBackupTaskManager.getInstance().clearAllTasks(albumLock);
        return success;
    }

    void uploadUserConf(String bduss, ResultReceiver receiver,
                                final boolean removeFiles) {
        // The refresh timer stops and the lock is released before the user-conf work. The upload
        // of up to 2000 conf entries then happens only on Wi-Fi and when removeFiles is true.
        cancelRefreshTimer();
        releaseLock(receiver, bduss);
        FileSystemProviderHelper helper = new FileSystemProviderHelper(bduss);
        ArrayList<String> confs = helper.getUserConfList(this, "albumbackup", bduss, 2000);
        boolean isWifiConnected = NetworkUtils.isWifiConnected(NetDiskApplication.getInstance());
        if (isWifiConnected && removeFiles) {
            try {
                NetdiskLog.info("BackupTaskService", "setUserConf");
                BackupServiceHelper helper2 = new BackupServiceHelper();
                UserConfBean bean = new UserConfBean();
                bean = bean.build(confs);
                helper2.setUserConf2(bean, bduss, 2000);
            } catch (RemoteException remoteException) {
                NetdiskLog.error("BackupTaskService", remoteException.getMessage(), remoteException);
                handleRemoteException(remoteException, "com.baidu.netdisk.ACTION_GET_USERCONF", receiver, bduss);
            } catch (IOException e) {
                NetdiskLog.error("BackupTaskService", e.getMessage(), e);
                handleIOException(receiver, "com.baidu.netdisk.ACTION_GET_USERCONF", bduss);
            }
        }
    }

    private void sendQueryError(ResultReceiver receiver) {
        Bundle data = new Bundle();
        // State 7 sent with result code 2.
        BackupInfo info = new BackupInfo(7);
        data.putParcelable("com.baidu.netdisk.EXTRA_RESULT", info);
        receiver.send(2, data);
    }

    private int getSuccessCount() {
        return AlbumBackupTaskManager.getInstance().getSuccessCount(albumLock);
    }

    void cancelBackup(final String bduss, final ResultReceiver receiver) {
        // cancelled is set first, so onStart and handleIntent stop accepting work while the
        // scheduler stops and CancelBackupTask runs asynchronously.
        cancelled = true;
        NetdiskLog.info("BackupTaskService", "cancelBackup");
        AlbumBackupTaskManager.getInstance().stopScheduler();
        AlbumBackupFlags.reset();
        new CancelBackupTask(this, bduss, receiver).execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void recordStartId(int startId) {
        // Uses the same class-level monitor as stopSelfSafely.
        synchronized (BackupService.class) {
            pendingStartIds.add(startId);
        }
    }

    /*
    *   按启动顺序停止服务
    */
    final void stopSelfSafely() {
        // stopSelf(int) stops the service only when the id is the latest start. For example, with
        // ids 1 and 2 queued, the first call passes 1 and the service keeps running, and the
        // second call passes 2 and stops it. An empty list stops the service unconditionally.
        synchronized (BackupService.class) {
            if (pendingStartIds.size() > 0) {
                stopSelf(pendingStartIds.get(0));
                pendingStartIds.remove(0);
            } else {
                stopSelf();
            }
        }
    }

}
