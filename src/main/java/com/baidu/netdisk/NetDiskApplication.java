/*
 * Application object that publishes itself through static fields from its constructor and does
 * process-wide startup in onCreate. Every process starts the shared_prefs permission thread, but
 * only the main process goes on to set the package name, channel, statistics, account, image
 * loader, MIME types and notifications. It then starts and binds NetdiskService right away, or,
 * while the flow dialog is suppressed, leaves that to OauthLoginReceiver after login.
 * NetdiskServiceConnection fills netdiskService once the service is bound, serviceBound tracks the
 * binding for unbindNetdiskService, and onTerminate unbinds and clears notifications in the main
 * process.
 */
package com.baidu.netdisk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.XmlResourceParser;

import com.baidu.mobstat.StatService;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.pickfile.MimeTypeMap2;
import com.baidu.netdisk.pickfile.MimeTypeParser;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.ui.presenter.RestTaskProgressQueryPolling;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.DeviceInfo;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NotificationHelper;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk.expansion.wechat.WeChatShare;
import com.baidu.netdisk_ss.R;
import com.baidu.pcs.BaiduPCSSSOHelper;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParserException;

public class NetDiskApplication extends Application {

    /**
     * Assigned in the constructor, so it is already set before onCreate runs.
     */
    public static Context instance = null;

    /** The application context; the same object as {@link #instance}. */
    public static Context appContext = null;

	/**
	 * Filled and cleared by NetdiskServiceConnection, and null until the binder connects.
	 */
	NetdiskService netdiskService;

	/**
	 * Set to true right after bindService is called, so that unbindNetdiskService unbinds only
	 * once.
	 */
	private boolean serviceBound;

	private MimeTypeMap2 mimeTypes;
	
	private static final String buildTag = ApiUrls.getProductName();

    private static final String buildId = ApiUrls.getClientType();

    private static final String buildKey = ApiUrls.getAppKey();
	
	private static final int accessFlags = ApiUrls.getLimitValue();

    public NetDiskApplication() {
        instance = this;
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppConfig.isDebugMode = true;

        // 保证每个进程下的权限都是771
        createSharedPrefsDir();

        // Non-main processes get only the permission thread started above.
        if (!isMainProcess()) { //若还需要其他进程单独初始化东西 要注意
            return;
        }

        AppConfig.packageName = getPackageName();
        NetdiskLog.debug(TAG, "Common.PACKAGE_NAME：" + AppConfig.packageName);

        runInitTask();

        NetdiskLog.debug(TAG, "onCreate()");

        // Makes Java networking prefer IPv4 addresses for the rest of the process.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        AccountUtils.getInstance();
        AppConfig.accountName = DeviceInfo.getReversedDeviceId();
        // The channel read from the asset is stored in AppConfig.versionCode; an empty result, for
        // example when the asset cannot be read, is replaced by a fixed default channel.
        AppConfig.versionCode = readChannel(instance);
        NetdiskLog.info(TAG, "CHANNEL_NUM = " + AppConfig.versionCode);
        if (AppConfig.versionCode.equals(""))
            AppConfig.versionCode = "1523a";
        // While the flow dialog is suppressed, the statistics channel and send delay are left
        // unset.
        if (!DialogHelper.isFlowDialogSuppressed()) {
            StatService.setAppChannel(AppConfig.versionCode);
            StatService.setLogSenderDelayed(30);
        }
        WeChatShare.getInstance().registerApp2();
        AppConfig.appVersion = getVersionName(this);
        NetdiskLog.debug(TAG, "UID = " + AppConfig.accountName);
        AccountUtils.getInstance().ensureAccountId(this);
        ImageLoaderManager.getInstance().init(this);
        loadMimeTypes();

        // Must run after the channel is settled, because the tag embeds AppConfig.versionCode.
        initStatisticsTag();

        // A SecurityException while clearing notifications is logged, and startup continues.
        try {
            NotificationHelper.cancelAllNotifications(this);
        } catch (SecurityException e) {
            NetdiskLog.error(TAG, "the SecurityException not fix " + e.getMessage(), e);
        }
        
        //普通日志文件：上次上传出错时，标记需要重新上传
        if (ConfigStore2.getBoolean("statistics_upload_error",false)){
        	ConfigStore2.putBoolean("is_need_upload_statistics",true);
        	ConfigStore2.commit();
        }
        //多字段统计日志：上次上传出错时，标记需要重新上传
        if (ConfigStore2.getBoolean("mutil_field_statistics_upload_error",false)){
        	ConfigStore2.putBoolean("is_need_upload_mutil_field_statistics",true);
        	ConfigStore2.commit();
        }
        
        NotificationHelper.initNotifications(this);

        AlbumBackupRestoreManager.getInstance();

        // When the dialog is suppressed, starting the service waits until the login broadcast
        // arrives and the dialog has finished.
        if (!DialogHelper.isFlowDialogSuppressed()) {
            startNetdiskService();
        } else {
            //注册广播，等收到登录广播且对话框完成之后，再开启后台服务
            OauthLoginReceiver receiver = new OauthLoginReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.baidu.netdisk.oauthlogin");
            registerReceiver(receiver, filter);
        }
        
        RestTaskProgressQueryPolling.getInstance().startPolling();
        BaiduPCSSSOHelper.startSsoAccountService(this, new SsoCallbackHandler(this));
    }

    private void runInitTask() {
        new InitTask(this).execute();
    }

    /**
     * A negative main process id counts as the main process, so -1 returns true; otherwise the id
     * is compared with this process's pid.
     */
    private boolean isMainProcess() {
        int mainProcessId = new FileSystemProviderHelper(null).getMainProcessId(this);
        if (mainProcessId < 0) {
            return true;
        }
        return android.os.Process.myPid() == mainProcessId;
    }

    /**
     * Builds a tag of the form android_<release>_<model>_bd-netdisk_<channel>, with the channel
     * taken from AppConfig.versionCode.
     */
    private void initStatisticsTag() {
        NetdiskStatisticsLog.statisticsTag = "android_"
                                             + android.os.Build.VERSION.RELEASE + "_"
                                             + android.os.Build.MODEL + "_"
                                             + "bd-netdisk_"
                                             + AppConfig.versionCode;
    }

    private static final String TAG = "NetDiskApplication";

    @Override
    public void onTerminate() {
        super.onTerminate();
        
        // Non-main processes never started or bound the service, so they skip cleanup.
        if (!isMainProcess()) {
            return;
        }

        unbindNetdiskService();
        NotificationHelper.cancelAllNotifications(this);
        NetdiskLog.debug(TAG, "-----------------------------app terminate-------------------------------");
    }

    private ServiceConnection serviceConnection = new NetdiskServiceConnection(this);

    /**
     * startService keeps the service running independently of the binding, while bindService with
     * BIND_AUTO_CREATE delivers the binder to NetdiskServiceConnection. serviceBound is set
     * without waiting for that callback.
     */
    public void startNetdiskService() {

        startService(new Intent(this, NetdiskService.class));

        bindService(new Intent(this, NetdiskService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);

        NetdiskLog.verbose(TAG, "startAlbumBackuService");
        
        AlbumBackupRestoreManager.getInstance();


        serviceBound = true;

        NetdiskLog.debug(TAG, "start  service");
    }

    public void unbindNetdiskService() {
        NetdiskLog.debug(TAG, "unbind service");
        // The guard matters because unbinding a connection that is not bound throws
        // IllegalArgumentException; clearing the flag makes a second call do nothing.
        if (serviceBound) {
            this.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public int getDefaultValue() {
        return 1;
    }

    public String resolveMimeType(String filename) {
        return mimeTypes.getMimeType(filename);
    }

    public static Context getInstance() {
        return instance;
    }

    /** Returns the application context (the same as {@link #getInstance()}). */
    public static Context getContext() {
        return instance;
    }

    /**
     * Parses the mimetypes XML resource. On a parse or read error the error is logged and
     * mimeTypes keeps its previous value, which is null on the first load.
     */
    private void loadMimeTypes() {
        MimeTypeParser parser = new MimeTypeParser();
        XmlResourceParser xml = getResources().getXml(R.xml.mimetypes);
        try {
            mimeTypes = parser.parse(xml);
        } catch (XmlPullParserException e) {
            NetdiskLog.error(TAG, "PreselectedChannelsActivity: XmlPullParserException", e);
        } catch (IOException e) {
            NetdiskLog.error(TAG, "PreselectedChannelsActivity: IOException", e);
        }
    }

    /**
     * Returns an empty string when the version name is null or empty, or when the package lookup
     * throws.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            NetdiskLog.error("VersionInfo", "Exception", e);
        }
        return version;
    }

    /**
     *  读取assets/channel文件的内容作为channel值
     * @param context
     */
    public String readChannel(Context context) {
        /**
         * 如果已获取过则使用缓存，不需要每次去读取文件信息
         */
        String channelName = "";
        if (ConfigStore.contains("channel_copy")) {
            channelName = ConfigStore.getString("channel_copy");
        } else {
        	//首次读取，直接从assets目录下读取channel的值
            InputStream is = null;
            try {
                is = this.getResources().getAssets().open("channel");
                int size = is.available();
                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                is.read(buffer);
                channelName = EncodingUtils.getString(buffer, "UTF-8");
                channelName = channelName.trim();
                ConfigStore.putString("channel_copy", channelName);
                ConfigStore.commit();

            } catch (Exception e) {
                NetdiskLog.error(TAG, e.getMessage(), e);
                channelName = "";
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        NetdiskLog.error(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return channelName;
    }

    /**
     * 在后台线程中将shared_prefs文件夹权限设为771
     */
    private void createSharedPrefsDir() {
        // Runs on its own thread at minimum priority, so onCreate does not wait for the chmod
        // command.
        Thread createSharedPrefsTask = new Thread(new SharedPrefsPermissionTask(this));
        createSharedPrefsTask.setPriority(Thread.MIN_PRIORITY);
        createSharedPrefsTask.start();
    }
}
