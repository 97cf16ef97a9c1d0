/*
 * Background service that wires up device monitoring and backup observers. onCreate builds the UI
 * and album handlers and registers the local command receiver and the network, storage, battery
 * and screen monitors. It then registers album backup (only when photo or video auto backup is
 * set), the album observer, and the SMS/MMS and contact observers; onDestroy undoes each in turn.
 * Other code toggles observers by sending the local broadcasts from the static send methods, which
 * actionReceiver handles while the service lives. Album loader setup, retry and teardown share the
 * class lock, while SMS and contact registration each have their own static lock and a flag that
 * stops double registration.
 */
package com.baidu.netdisk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.backup.albumbackup.AlbumCursorLoader;
import com.baidu.netdisk.backup.albumbackup.PhotoData;
import com.baidu.netdisk.backup.albumbackup.VideoData;
import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.pickfile.StorageStatusMonitor;
import com.baidu.netdisk.smsmms.logic.SmsActionLogger;
import com.baidu.netdisk.smsmms.logic.SmsChangeObserver;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.MessageDispatcher;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetWorkMonitor;
import com.baidu.netdisk.util.NotificationHelper;
import com.baidu.netdisk.util.ScreenStatReceiver;
import com.baidu.netdisk.util.config.ConfigStore2;

/**
 * 后台服务
 *
 */
public class NetdiskService extends Service implements NetdiskErrorCode {

    /**
     * These are two distinct Integer objects, so SMS and contact registration never block each
     * other; being static, each lock is shared by every instance of the service.
     */
    private static final Integer smsLock = new Integer(0);
    private static final Integer contactsLock = new Integer(0);
    public NetWorkMonitor.NetWorkChangeListener networkChangeListener;
    private static String defaultPath = "";

    private Context appContext;
    private NetWorkMonitor mNetMon;
    private StorageStatusMonitor storageMonitor;
    private ScreenStatReceiver screenStatReceiver;
    private BatteryPowerListener mBatteryListener;

    private Thread albumThread;
    AlbumCursorLoader photoBackupTask;
    AlbumCursorLoader videoBackupTask;
    AlbumSyncHandler albumSyncHandler;
    private UiMessageHandler uiHandler;
    /**
     * Set under the class lock by registerAlbumBackup and cleared by unregisterAlbumBackup, so a
     * second register call while it is set only logs.
     */
    boolean albumRegistered = false;
    /**
     * Guarded by smsLock; keeps registerSmsObservers from adding the shared observer a second
     * time.
     */
    private boolean smsObserverRegistered = false;
    /**
     * Guarded by contactsLock; keeps registerContactObserver from registering the contact observer
     * twice.
     */
    private boolean contactObserverRegistered = false;
    private StorageStatusMonitor.StateChangeListener storageStateListener = new StorageStateListener(this);
    private ContentObserver albumObserver = new ServiceContentObserver(this, albumSyncHandler);



    @Override
    public void onCreate() {
        super.onCreate();
        NetdiskLog.info("NetdiskService", "transmit service create initializeTasks");
        appContext = this.getApplicationContext();
        // The UI handler must exist before MessageDispatcher.setHandler below hands it out.
        uiHandler = new UiMessageHandler(this);

        TaskManager.getInstance();
        toastContext = getApplicationContext();
        final IntentFilter inf = buildActionFilter();
        // Registered before any observer so that commands from the send methods are received from
        // here on; it is removed last in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, inf);
        initNetworkMonitor(appContext);
        NotificationHelper.initNotifications(this);
        MessageDispatcher.setHandler(uiHandler);
        TaskManager.getInstance().initializeTasks(this);
        storageMonitor = new StorageStatusMonitor(storageStateListener);
        registerBatteryReceiver();
        registerScreenReceiver();
        // Must be built before registerAlbumBackup, which passes it to both album loaders; if it
        // were built later, the loaders would get null.
        albumSyncHandler = new AlbumSyncHandler(this);
        // Album backup loaders are only set up when photo or video auto backup is enabled; the
        // album observer below is registered either way.
        if(ConfigStore2.getBoolean("photo_auto_backup", false) || ConfigStore2.getBoolean("video_auto_backup", false)){
            registerAlbumBackup();
        }
        registerAlbumObserver();
        registerSmsObservers();
        registerContactObserver();
        ContactSDKManager.getInstance().startContactSync(9);
    }

    private void registerAlbumObserver() {
        // Removing any earlier registration first means repeated calls do not stack registrations
        // of the same observer.
        unregisterAlbumObserver();
        if (albumObserver != null) {
            // With false, only changes to this exact URI are reported, not changes to its
            // descendants.
            getContentResolver().registerContentObserver(PhotoData.CONTENT_URI, false, albumObserver);
            NetdiskLog.verbose("NetdiskService", "registerAlbumSyncNotificationObserver: ");
        }
    }

    private void unregisterAlbumObserver() {
        if (albumObserver != null) {
            getContentResolver().unregisterContentObserver(albumObserver);
            NetdiskLog.verbose("NetdiskService", "unRegisterAlbumSyncNotificationObserver: ");
        }
    }

    /**
     * Each action here must match one sent by the static send methods below, or that command is
     * never received.
     */
    private IntentFilter buildActionFilter() {
        final IntentFilter inf = new IntentFilter();
        inf.addAction("com.baidu.netdisk.ACTION_REGISTER_ALBUM_OBSERVER");
        inf.addAction("com.baidu.netdisk.ACTION_REGISTER_PIM_OBSERVER");
        inf.addAction("com.baidu.netdisk.ACTION_REGISTER_SMS_OBSERVER");
        inf.addAction("com.baidu.netdisk.ACTION_UNREGISTER_ALBUM_OBSERVER");
        inf.addAction("com.baidu.netdisk.ACTION_UNREGISTER_PIM_OBSERVER");
        inf.addAction("com.baidu.netdisk.ACTION_UNREGISTER_SMS_OBSERVER");
        return inf;
    }

    private void initNetworkMonitor(Context context) {
        networkChangeListener = new NetworkChangeListener(this, context);
        mNetMon = new NetWorkMonitor(networkChangeListener);
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Runs on every start request, not only at creation, so the default directories are
        // ensured each time.
        NetDiskUtils.ensureDefaultDirectories(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Notifications and the UI handler are cleared first, so nothing is shown or dispatched
        // while the rest is torn down.
        NotificationHelper.cancelAllNotifications(this);
        MessageDispatcher.clearHandler(uiHandler);
        super.onDestroy();
        if (storageMonitor != null) {
            storageMonitor.unregister();
        }
        TaskManager.getInstance().release();
        if (mNetMon != null) {
            mNetMon.unregister();
        }
        if (screenStatReceiver != null) {
            screenStatReceiver.unregister();
        }
        if (mBatteryListener != null) {
            mBatteryListener.release();
        }
        // Uses the same class-name key that registerBatteryReceiver used, so the matching
        // PowerStateListener is removed.
        BatteryPowerListener.unregisterListener(PowerStateListener.class.toString());
        unregisterAlbumBackup();
        unregisterContactObserver();
        unregisterSmsObservers();
        unregisterAlbumObserver();
        NetdiskLog.info("NetdiskService", "ondestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    /*
     * 各个功能数据的存放目录
     */
    public static String getCloudFolderPath(int dataId) {
        // Ids 1 to 4 map to the photo, video, document and music folders; any other id, such as 0
        // or 5, falls through and returns the root "/".
        String folderPath = "/";
        switch (dataId) {
            case 1:
                folderPath = "/我的照片";
                break;
            case 2:
                folderPath = "/我的视频";
                break;
            case 3:
                folderPath = "/我的文档";
                break;
            case 4:
                folderPath = "/我的音乐";
                break;
        }
        return folderPath;
    }

    static public void startTransferThread(Context context, String destDir, String fileIdent) {
        DirStatusThreadCompat dsCompat = new DirStatusThreadCompat(context, destDir, context, fileIdent, destDir);
        dsCompat.start();
    }

    public void registerScreenReceiver() {
        // Registered on the service context; onDestroy removes it through
        // screenStatReceiver.unregister.
        screenStatReceiver = new ScreenStatReceiver();
        final IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(Intent.ACTION_SCREEN_ON);
        localFilter.addAction(Intent.ACTION_SCREEN_OFF);
        localFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenStatReceiver, localFilter);
    }

    public void registerBatteryReceiver() {
        mBatteryListener = new BatteryPowerListener();
        final IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        localFilter.addAction(Intent.ACTION_BATTERY_LOW);
        localFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        localFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        localFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(mBatteryListener, localFilter);
        BatteryPowerListener.registerListener(PowerStateListener.class.toString(), new PowerStateListener(this));
    }

    final void registerSmsObservers() {
        // Registers only while SMS backup is checked and nothing is registered yet; SMS and MMS
        // share one observer instance, with descendants included so changes below each URI are
        // seen.
        synchronized (smsLock) {
            if (NetDiskUtils.isSmsBackupChecked()) {
                if (!smsObserverRegistered) {
                    NetDiskApplication.getInstance().getContentResolver().registerContentObserver(SmsActionLogger.SMS_URI,
                                                                                                 true,
                                                                                                 SmsChangeObserver.getInstance());
                    NetDiskApplication.getInstance().getContentResolver().registerContentObserver(SmsActionLogger.MMS_URI,
                                                                                                 true,
                                                                                                 SmsChangeObserver.getInstance());
                    smsObserverRegistered = true;
                }
            }
        }
    }

    final void unregisterSmsObservers() {
        synchronized (smsLock) {
            // Pending work is cancelled before unregistering, and one unregister call removes the
            // shared observer from both the SMS and MMS URIs.
            SmsChangeObserver.getInstance().cancelPending();
            NetDiskApplication.getInstance().getContentResolver().unregisterContentObserver(SmsChangeObserver.getInstance());
            smsObserverRegistered = false;
        }
    }

    final void registerContactObserver() {
        synchronized (contactsLock) {
            // Contacts are watched only when the config_address setting is on and the observer is
            // not yet registered; descendant URIs are excluded.
            if (ConfigStore2.getBoolean("config_address", false)) {
                if (!contactObserverRegistered) {
                    NetDiskApplication.getInstance().getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                                                                 false,
                                                                                                 ContactObserver.getInstance());
                    contactObserverRegistered = true;
                }
            }
        }
    }

    final void unregisterContactObserver() {
        synchronized (contactsLock) {
            NetDiskApplication.getInstance().getContentResolver().unregisterContentObserver(ContactObserver.getInstance());
            // Clearing the flag lets a later registerContactObserver register again.
            contactObserverRegistered = false;
        }
    }

    final void registerAlbumBackup() {
        // The class lock is shared with notifyAlbumSync and unregisterAlbumBackup, so the loader
        // fields are never swapped while another of them is using them.
        synchronized (NetdiskService.class) {
            if (albumRegistered) {
                NetdiskLog.verbose("NetdiskService", "album is already register");
            } else {
                albumRegistered = true;
                NetdiskLog.verbose("NetdiskService", "album register");
                createAlbumBackups(albumSyncHandler);
                boolean photoRegistered = photoBackupTask.registerObserver();
                boolean videoRegistered = videoBackupTask.registerObserver();
                if (photoRegistered && videoRegistered) {
                    albumRegistered = true;
                } else {
                    // retry the registration on a worker thread
                    albumThread = new Thread(new ServiceMonitorTask(this));
                    albumThread.start();
                }
            }
        }
    }

    private void createAlbumBackups(AlbumSyncHandler ash) {
        // Both loaders sort newest first by _id and take their selection from
        // AlbumBackupRestoreManager; the final 1 and 2 equal the photo and video codes that
        // AlbumSyncHandler handles.
        photoBackupTask = new AlbumCursorLoader(PhotoData.CONTENT_URI,
                PhotoData.PROJECTION,
                AlbumBackupRestoreManager.getInstance().getPhotoSelection(),
                AlbumBackupRestoreManager.getInstance().getSelectionArgs(),
                "_id desc",
                ash,
                1);
        videoBackupTask = new AlbumCursorLoader(VideoData.CONTENT_URI,
                VideoData.PROJECTION,
                AlbumBackupRestoreManager.getInstance().getVideoSelection(),
                AlbumBackupRestoreManager.getInstance().getSelectionArgs(),
                "_id desc",
                ash,
                2);
    }

    /**
     * One retry of the album registration that `registerAlbumBackup` could not finish, called by
     * `ServiceMonitorTask` once a second. A loader whose query gave no cursor (the media provider
     * not ready yet) can never register, so unless both loaders register now, both are closed and
     * built again with fresh queries, then registered.
     */
    static void notifyAlbumSync(NetdiskService service, AlbumSyncHandler ash) {
        synchronized (NetdiskService.class) {
            // A missing loader counts as not registered, and the && skips the call on it.
            boolean photoAdded = service.photoBackupTask != null && service.photoBackupTask.registerObserver();
            boolean videoAdded = service.videoBackupTask != null && service.videoBackupTask.registerObserver();
            // If both loaders registered, they are kept and nothing is rebuilt.
            if (photoAdded && videoAdded) {
                return;
            }
            if (service.photoBackupTask != null) {
                service.photoBackupTask.unregisterObserver();
                service.photoBackupTask.close();
            }
            if (service.videoBackupTask != null) {
                service.videoBackupTask.unregisterObserver();
                service.videoBackupTask.close();
            }
            // Rebuilding under the same lock means unregisterAlbumBackup cannot null the fields
            // halfway; the results of the new registrations are not checked here.
            service.createAlbumBackups(ash);
            service.photoBackupTask.registerObserver();
            service.videoBackupTask.registerObserver();
        }
    }

    final void unregisterAlbumBackup() {
        synchronized (NetdiskService.class) {
            // Each loader is unregistered before it is closed and then dropped, and
            // albumRegistered is cleared so the next registerAlbumBackup builds fresh loaders.
            if (photoBackupTask != null) {
                photoBackupTask.unregisterObserver();
                photoBackupTask.close();
                photoBackupTask = null;
            }
            if (videoBackupTask != null) {
                videoBackupTask.unregisterObserver();
                videoBackupTask.close();
                videoBackupTask = null;
            }
            albumRegistered = false;
        }
    }

    /**
     * Reached from AlbumSyncHandler only after it has checked the matching auto backup setting.
     */
    final void onAlbumCountChanged() {
        NetdiskLog.debug("NetdiskService", "ALBUM_NUM_CHANGE");
        AlbumBackupRestoreManager.getInstance().startBackup();
    }

    /**
     * Each send method posts a local broadcast that only this process sees; actionReceiver gets it
     * only between onCreate and onDestroy, so commands sent while the service is not running are
     * lost.
     */
    public static void sendRegisterPimObserver(final Context context) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(new Intent("com.baidu.netdisk.ACTION_REGISTER_PIM_OBSERVER"));
    }

    public static void sendUnregisterPimObserver(final Context context) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(new Intent("com.baidu.netdisk.ACTION_UNREGISTER_PIM_OBSERVER"));
    }

    public static void sendRegisterSmsObserver(final Context context) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(new Intent("com.baidu.netdisk.ACTION_REGISTER_SMS_OBSERVER"));
    }

    public static void sendUnregisterSmsObserver(final Context context) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(new Intent("com.baidu.netdisk.ACTION_UNREGISTER_SMS_OBSERVER"));
    }

    public static void sendRegisterAlbumObserver(final Context context) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(new Intent("com.baidu.netdisk.ACTION_REGISTER_ALBUM_OBSERVER"));
    }

    public static void sendUnregisterAlbumObserver(final Context context) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(new Intent("com.baidu.netdisk.ACTION_UNREGISTER_ALBUM_OBSERVER"));
    }



    /**
     * Set to the application context in onCreate; UiMessageHandler uses it for toasts and login
     * alerts, so it must be set before any message arrives.
     */
    Context toastContext;

    /**
     * Created with the instance, so it already exists when onCreate registers it for the actions
     * in buildActionFilter.
     */
    BroadcastReceiver actionReceiver = new ObserverCommandReceiver(this);


    @Override
    public IBinder onBind(Intent intent) {

        // Each bind gets a new binder, and each binder holds a strong reference to this service.
        return new LocalBinder(this);
    }
}
