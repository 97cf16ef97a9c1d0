/*
 * Static helpers shared across the app: display scaling, file-type checks by extension, free-space
 * checks, version parsing and comparison, and flags kept in ConfigStore and ConfigStore2.
 * initDisplayMetrics has to run once with an Activity before getDensity, scaleByDensity and the
 * screen-size getters give real values. Until then they return 1.0, the unscaled dip, or 0. logout
 * and logoutFromActivity both go through clearUserData, which stops sync, transfers, backups and
 * caches before the user config is reset. The update and upgrade hooks compare a stored version
 * string with the installed versionName, and they store the new name only after their task has
 * run.
 */
package com.baidu.netdisk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.baidu.devicesecurity.activity.DeviceSecurity;
import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.io.model.filesystem.FileDiffOperator;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.smsmms.logic.PimSmsManager;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.presenter.RestTaskProgressQueryPolling;
import com.baidu.netdisk.util.storage.DeviceStorageManager;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk.util.imageloader.ThumbnailSizeType;
import com.baidu.netdisk_ss.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 提供通用工具类方法
 */
public class NetDiskUtils {

    /**
     * Filled by the first initDisplayMetrics call and never replaced after that. It stays null
     * until then, which the screen-size getters check for.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Defaults to 1.0, so scaleByDensity returns the dip unchanged before initDisplayMetrics has
     * run.
     */
    private static float density = 1.0f;

    // 最小剩余空间大小(4M)
    public static int minFreeSpace = 4 * 1024 * 1024;
    /**
     * Each pattern matches only at the end of the name, after a literal dot, and (?i) makes the
     * extension case-insensitive. So photo.JPG matches, but photo.jpg.bak does not.
     */
    public static final Pattern imageSuffixPattern = Pattern.compile("\\.(?i)(png|jpeg|jpg|gif|bmp|cur|svg|svgz|tif|tiff|ico|jpe)$");
    public static final Pattern documentSuffixPattern = Pattern.compile("\\.(?i)(doc|docx|xls|xlsx|ppt|pptx|xlt|xltx|pdf|dot|dotx|txt|ods|xhtml|rtf|ots|odm|odt|html)$");
    public static final Pattern audioSuffixPattern = Pattern.compile("\\.(?i)(aac|mp3|wma|wav|mid|amr|asf|asx)$");
    public static final Pattern archiveSuffixPattern = Pattern.compile("\\.(?i)(zip|rar|7z|gz|tar)$");
    /**
     * asf also appears in audioSuffixPattern, so a name ending in .asf passes both isAudioFile and
     * isVideoFile.
     */
    public static final Pattern videoSuffixPattern = Pattern.compile("\\.(?i)(flv|mpeg4|mpeg2|3gp|rm|mov|rmvb|mkv|wmv|avi|f4v|mp4|m3u8|m3u|asf|mov|3g2|mj2|mpeg|ts|m4v|webm|swf|dat|divx)$");

    public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Only null and the exact empty string count as empty here; a string of spaces does not.
     */
    public static boolean isNullOrEmpty(final String str) {

        return str == null || str.equals("");
    }

    // 目录名称
    public static String localizeFolderName(Context context, String parent, String path) {

        // Only two fixed folders are renamed: apps directly under the root and album directly
        // under /apps. They get localized names, and any other path comes back as given.
        if ("/apps".equals(parent) && "apps".equals(path)) {
            path = context.getResources().getString(R.string.my_app_data);
        } else if ("/apps/album".equals(parent) && "album".equals(path)) {
            path = context.getResources().getString(R.string.baidu_album);
        }

        return path;
    }
    
    /**路径名进行转换处理**/
    public static String getDisplayName(String path){
    	// The name is whatever follows the last slash, so /photos/trip gives trip. The root alone
    	// (last slash at index 0, length 1) maps to type_all, and /apps and /apps/album map to the
    	// same names that localizeFolderName uses. A path with no slash gives index -1, and
    	// substring(0) returns the whole path.
    	int index = path.lastIndexOf('/');
    	String displayName = null;
    	if(index == 0 && path.length() == 1){
    		displayName = NetDiskApplication.appContext.getResources().getString(R.string.type_all);
    	}else if("/apps".equals(path)){
        	displayName = NetDiskApplication.appContext.getResources().getString(R.string.my_app_data);
        }else if("/apps/album".equals(path)){
        	displayName = NetDiskApplication.appContext.getResources().getString(R.string.baidu_album);
        }else{
        	displayName = path.substring(index +1,path.length());
        }
    	return displayName;
    }

    /**
     * Only the first call measures. Later calls, even from another Activity, keep the first
     * values, so width and height stay as they were at that moment.
     */
    public static void initDisplayMetrics(final Activity activity) {

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            density = displayMetrics.density;
        }
    }

    public static float getDensity() {

        return density;
    }

    public static DisplayMetrics getDisplayMetrics2() {

        return displayMetrics;
    }

    /**
     * Returns 0 instead of failing when initDisplayMetrics has not run yet; getScreenWidth does
     * the same.
     */
    public static int getScreenHeight() {

        return displayMetrics != null ? getDisplayMetrics2().heightPixels : 0;
    }

    public static int getScreenWidth() {
        return displayMetrics != null ? getDisplayMetrics2().widthPixels : 0;
    }

    /**
     * Truncates instead of rounding, unlike dipToPx. For example, 15 dip at density 1.5 gives 22,
     * because 22.5 is cut down.
     */
    public static int scaleByDensity(int dip) {
        return (int)(dip * density);
    }

    /**
     * 在设置里面有一个默认保存位置，用sp存取
     * 如果用户把应用的sp清除了，这个时候应该至少保证默认目录还在
     * @param context
     */
    public static void ensureDefaultDirectories(Context context) {

        if (context == null) {
            return;
        }

        // The directory is chosen in this order. A non-default value in the Setting preferences
        // wins and is copied into ConfigStore2. Failing that, a non-default ConfigStore2 value is
        // used. Otherwise AppConfig.storageRootPath is used.
        String dirName = AppConfig.storageRootPath;

        SharedPreferences sp = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String dirName2 = sp.getString("default_directory", AppConfig.storageRootPath);
        String dirName3 = ConfigStore2.getString("default_directory", AppConfig.storageRootPath);

        if (!dirName2.equals(AppConfig.storageRootPath)) {
            dirName = dirName2;
            // After this commit ConfigStore2 holds the same path as the Setting file, so later
            // reads of ConfigStore2 agree with it.
            ConfigStore2.putString("default_directory", dirName);
            ConfigStore2.commit();
        } else {
            if (!dirName3.equals(AppConfig.storageRootPath)) {
                dirName = dirName3;
            }
        }

        File dirFile = new File(dirName);
        if (!dirFile.isDirectory()) {
            // 目录不存在
            NetdiskLog.v("NetDiskUtils", "dirName is not exists.");
            // mkdir creates only the last path segment, so this step needs the parent directory to
            // exist already.
            dirFile.mkdir();
        }

        // 初始化二级目录
        if (DeviceStorageManager.getInstance().hasSecondaryStorage() && DeviceStorageManager.getInstance().isSecondaryStorageAvailable()) {
            // The same default download folder name is also created under the secondary storage
            // root, but only when that storage exists and reports itself available.
            String subDirName = context.getResources().getString(R.string.default_download_folder);
            String security_dir = DeviceStorageManager.getInstance().getSecondaryStoragePath() + subDirName;
            File secondSDcardDir = new File(security_dir);
            if (!secondSDcardDir.isDirectory()) {
                // 目录不存在
                NetdiskLog.v("NetDiskUtils", "secondSDcardDir is not exists.");
                secondSDcardDir.mkdir();
            }
        }
    }

    /**
     * Unlike logoutFromActivity, this commits has_manual_logouted first and resets the account
     * info after clearUserData. Navigation back to login comes last and happens only when the
     * context is an Activity; any other context leaves the screen stack as it is.
     */
    public static void logout(final Context context, final boolean checkPatch) {

        LogConfigManager.stopAlarmService();

        // 记录用户手动注销
        ConfigStore.putBoolean("has_manual_logouted", true);
        ConfigStore.commit();

        clearUserData(context, checkPatch);
        AccountUtils.getInstance().resetAccountInfo(context);

        // 停止通讯录的同步
        ContactSDKManager.getInstance().stopContactSync();

        ConfigStore2.resetUserConfig();
        
        if (context instanceof Activity) {
            ActivityStackHelper.backToLogin((Activity) context, checkPatch);
        }
    }

    /**
     * Shares the cleanup with logout, but it records no manual-logout flag and does not reset the
     * account info. It returns to the login screen only when checkPatch is true; otherwise no
     * navigation happens here.
     */
    public static void logoutFromActivity(final Activity activity, final boolean checkPatch) {

        LogConfigManager.stopAlarmService();

        clearUserData(activity, checkPatch);

        // 停止通讯录的同步
        ContactSDKManager.getInstance().stopContactSync();

        ConfigStore2.resetUserConfig();

        if (checkPatch) {
            ActivityStackHelper.backToLogin(activity, checkPatch);
        }
    }

    /**
     * 清除用户相关的数据
     *
     * @param context
     * @param checkPatch
     */
    private static void clearUserData(Context context, final boolean checkPatch) {

        if (!FileDiffOperator.isSuccessful()) {
            FileDiffOperator.initDiffConfig();
        }
        // 释放短信备份资源
        SmsTaskManger.getInstance().release();
        AccountUtils.getInstance().getBduss();
        // stopFindMe is called only when config_mobile_search is on, and its outcome is only
        // logged by StopFindMeCallback.
        boolean isMobileSearchOpen = ConfigStore2.getBoolean("config_mobile_search",
                false);
        if (isMobileSearchOpen) {
            DeviceSecurity.getInstance().stopFindMe(context, new StopFindMeCallback());
        }
        ConfigStore2.putBoolean("album_backup_dialog", false);
        // Each ConfigStore2 change here is committed before BaseActivity.closeApplication runs.
        ConfigStore2.commit();
        AppConfig.isFirstLaunch = false;
        ConfigStore2.remove("com.baidu.netdisk.HAS_SHOWN");
        ConfigStore2.commit();
        NetdiskLog.d("NetDiskUtils", "logout");
        BaseActivity.closeApplication();

        // 停止相册备份
        if (isAutoBackupOn()) {
            // Cancelled only when photo or video auto backup is switched on in ConfigStore2.
            AlbumBackupRestoreManager.getInstance().cancelBackup();
        }

        // 停止所有传输任务
        TaskManager.getInstance().release();

        // 取消所有通知
        NotificationHelper.cancelAllNotifications(context);

        SettingUtils.setFlagPreference(true);

        // 清空图片缓存
        ImageLoaderManager.getInstance().clearImageCache();
        // 清空cache缓存
        ImageLoaderManager.getInstance().clearFileCache();

        // 重置短信备份单例
        PimSmsManager.resetInstance();
        // 释放短信备份资源
        SmsTaskManger.resetInstance();
        NetdiskService.sendUnregisterSmsObserver(context.getApplicationContext());
        NetdiskService.sendUnregisterPimObserver(context.getApplicationContext());

        RestTaskProgressQueryPolling.clearInstance();

        com.baidu.pcs.x.a(null);
    }
    
    /**
     * False when download_at_wifi was never stored.
     */
    public static boolean isDownloadAtWifi() {

        return ConfigStore2.getBoolean("download_at_wifi", false);
    }

    public static boolean isExternalStorageMounted() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断SdCard剩余空间
     *
     * @return false:剩余空间不足 true:剩余空间大于最小剩余空间
     */
    public static boolean hasEnoughSpace() {

        // With size 0 this only asks whether the minFreeSpace margin of 4,194,304 bytes is still
        // free.
        return hasEnoughSpace(0L);
    }

    /**
     * Any storage state other than MEDIA_MOUNTED, including mounted read-only, counts as not
     * enough space.
     */
    public static boolean hasEnoughSpace(final long size) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return hasEnoughSpaceAt(size, Environment.getExternalStorageDirectory().getPath());
        else
            return false;
    }

    /**
     * An empty or null path skips the check and returns true, while a path that StatFs rejects
     * returns false. The free space is available blocks times block size.
     */
    public static boolean hasEnoughSpaceAt(final long size, final String path) {

        if (!TextUtils.isEmpty(path)) {

            try {
                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize();
                long availableBlcocks = stat.getAvailableBlocks();
                long availableSpace = availableBlcocks * blockSize;
                // minFreeSpace is widened to long before the addition. With 4096-byte blocks and
                // 2000 available, 8,192,000 bytes are free: 3,000,000 fits (4,194,304 + 3,000,000
                // = 7,194,304), but 4,000,000 does not.
                return minFreeSpace + size <= availableSpace;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when Wi-Fi is connected, the Wi-Fi-only download setting is off, and
     * on_wifi_config_switch_tips has not been set to false (it defaults to true).
     */
    public static boolean shouldShowWifiTips(final Context context) {

        return NetworkUtils.isWifiConnected(context) && !isDownloadAtWifi() && ConfigStore.getBoolean("on_wifi_config_switch_tips", true);
    }

    /* 自动备份状态 */
    public static boolean isPhotoAutoBackupOn() {

        return ConfigStore2.getBoolean("photo_auto_backup", false);
    }

    public static boolean isVideoAutoBackupOn() {
        return ConfigStore2.getBoolean("video_auto_backup", false);
    }

    public static boolean isAutoBackupOn() {
        return isPhotoAutoBackupOn() || isVideoAutoBackupOn();
    }

    /**
     * Uses the given context's own density, not the cached one, and rounds half up: 15 dip at
     * density 1.5 gives (int)(22.5 + 0.5) = 23. A null context returns the value truncated and
     * unscaled.
     */
    public static int dipToPx(final Context context, final float dipValue) {

        if (context == null) {
            return (int)dipValue;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(scale * dipValue + 0.5f);
    }

    public static int pxToDip(final Context context, final float pxValue) {

        // Without a context the px value is only truncated, not converted.
        if (context == null) {
            return (int)pxValue;
        }

        // The result is px / density, rounded. Density 2 and 100 px give 50.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5F);
    }

    /**
     * 获取应用版本
     */
    public static String getAppVersionName(final Context context) {

        return getVersionName(context, context.getPackageName());
    }

    /**
     * Combines only the first two dot-separated parts as major * 100 + minor, so 6.8.1 gives 608
     * and any later parts are ignored. If there are fewer than two parts, an empty part, or a part
     * that is not a number, the result stays 0, and a parse failure is also logged.
     */
    public static int parseVersionCode(String version) {
        int ver = 0;
        String[] versionNum = version.split("\\.");
        if (versionNum != null && versionNum.length > 1
                && !TextUtils.isEmpty(versionNum[0]) && !TextUtils.isEmpty(versionNum[1])) {
            try {
                ver = Integer.parseInt(versionNum[0]) * 100 + Integer.parseInt(versionNum[1]);
            } catch (Exception e) {
                NetdiskLog.e("NetDiskUtils", e.getMessage(), e);
            }
        }
        return ver;
    }

    /**
     * Keeps the text before the earlier of a hyphen and a char-0 position, so 5.2.0-beta becomes
     * 5.2.0. With no hyphen the whole versionName is returned. An unknown package leaves the empty
     * result.
     */
    private static String getVersionName(final Context context, final String packageName) {

        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            int hypenIndex = packageInfo.versionName.indexOf('-');
            // 版本名中的空字符
            int ifaHubIndex = packageInfo.versionName.indexOf(0);

            if (hypenIndex != -1) {
                if (ifaHubIndex != -1) {
                    if (hypenIndex < ifaHubIndex)
                        version = packageInfo.versionName.substring(0, hypenIndex);
                    else
                        version = packageInfo.versionName.substring(0, ifaHubIndex);
                } else
                    version = packageInfo.versionName.substring(0, hypenIndex);
            } else
                version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * This is a rolling window of 86,400,000 ms (24 hours) since the stored time, not a calendar
     * day. A check at 23:00 still counts at 22:00 the next day. The value -1, which is both the
     * default and what resetUpdateCheck writes, means never checked.
     */
    private static boolean hasUpdatedToday(String key) {

        boolean result = false;
        long updatetime = ConfigStore.getLong(key, -1L);
        long currentTime = new Date().getTime();

        if ((-1L != updatetime) && (86400000L >= (currentTime - updatetime))) {
            result = true;
            NetdiskLog.d("NetDiskUtils", "has updated today. updatetime:" + updatetime + ",currentTime - updatetime:"
                    + (currentTime - updatetime));
        }

        return result;
    }

    public static boolean hasCheckedUpdateToday() {

        return hasUpdatedToday("has_check_updated");
    }

    /**
     * Only a true result stamps has_check_updated with the current time. A false result keeps the
     * previous stamp, so a failed check does not start a new 24-hour wait.
     */
    public static void setUpdateSuccess(boolean result) {

        NetdiskLog.d("NetDiskUtils", "setUpdateSuccess.result = " + result);
        if (result) {
            ConfigStore.putLong("has_check_updated", new Date().getTime());
            ConfigStore.commit();
        }
    }

    /**
     * Writing -1 makes hasCheckedUpdateToday return false until setUpdateSuccess(true) is called
     * again.
     */
    public static void resetUpdateCheck() {

        ConfigStore.putLong("has_check_updated", -1L);
        ConfigStore.commit();
    }

    /**
     * The 16-byte digest becomes 32 hex characters with no separator. A missing MD5 provider is
     * rethrown as an unchecked exception.
     */
    public static String md5Hex(byte[] data, boolean toUpper) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);
            byte[] t = md.digest();
            return bytesToHex(t, "", toUpper);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * value & 0xFF turns a signed byte into 0-255, so 0xF5 gives f5 and not ffffff f5. A single
     * digit gets a leading 0 (0x0A gives 0a), and the separator follows every byte, including the
     * last one.
     */
    private static String bytesToHex(byte[] input, String separator, boolean toUpper) {

        StringBuilder sbuf = new StringBuilder();
        for (byte value : input) {
            String hex = Integer.toHexString(value & 0xFF);
            if (toUpper) {
                hex = hex.toUpperCase();
            }
            if (hex.length() == 1) {
                sbuf.append("0");
            }
            sbuf.append(hex).append(separator);
        }
        return sbuf.toString();
    }

    public static void copyToClipboard(String path, Context context) {

        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(path);

    }

    /**
     * Builds four characters, each either a digit or a lowercase letter, from a Random seeded with
     * the current millisecond.
     */
    public static String generateRandomString() {

        // generate random string
        long now = System.currentTimeMillis();
        Random random = new Random(now);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int temp = random.nextInt(36);
            if (temp < 10) {
                sb.append(String.valueOf(temp));
            } else {

                // Draws 10 to 35 are shifted by 87 into letters: 10 + 87 = 97 gives a, and 35 + 87
                // = 122 gives z.
                temp += 97 - 10;
                sb.append(String.valueOf((char)temp));
            }
        }
        return sb.toString();
    }

    /**
     * Returns an empty string, not null, when external storage is not mounted.
     */
    public static String getExternalStoragePath() {

        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().toString();
        } else
            return "";
    }

    /**
     * A stored -1 gives date order for this call and is then overwritten with 1, so later calls
     * sort by name. A stored value other than -1, 0 or 1 makes getSortRuleName throw.
     */
    public static String getSortRule() {

        // 获取文件排序规则
        int cloudSortFlag = ConfigStore2.getInt("sort_rule");
        String sortRule = getSortRuleName(cloudSortFlag);

        if (cloudSortFlag == -1) {
            ConfigStore2.putInt("sort_rule", 1);
            ConfigStore2.commit();

        }

        return sortRule;
    }

    /**
     * The mapping is -1 to date, 0 to size and 1 to name; any other flag throws
     * IllegalArgumentException.
     */
    public static String getSortRuleName(int sortFlag) {

        String tempOrder = null;

        switch (sortFlag) {
            case -1:
                tempOrder = CloudUris.SORTBY_DATE;
                break;

            case 0:
                tempOrder = CloudUris.SORTBY_SIZE;
                break;

            case 1:
                tempOrder = CloudUris.SORTBY_NAME;
                break;

            default:
                throw new IllegalArgumentException("不支持的排序参数");
        }

        return tempOrder;
    }

    /**
     * Produces six zero-padded digits, two each for year, month and day, in the device's default
     * time zone.
     */
    public static String formatDate(final long date) {

        SimpleDateFormat cur = new SimpleDateFormat("yyMMdd", Locale.SIMPLIFIED_CHINESE);
        String formatted = cur.format(new Date(date));
        NetdiskLog.v("NetDiskUtils", "cur::" + formatted);
        return formatted;
    }

    public static String getCurrentDateTime() {

        final long date = System.currentTimeMillis();
        SimpleDateFormat cur = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);
        String formatted = cur.format(new Date(date));
        NetdiskLog.v("NetDiskUtils", "cur::" + formatted);
        return formatted;
    }

    /**
     * Builds five fields separated by semicolons: the word netdisk, AppConfig.appVersion, the
     * device model, the fixed android-android, and the OS release.
     */
    public static String getUserAgent() {

        StringBuilder userAgent = new StringBuilder();
        userAgent.append("netdisk");
        userAgent.append(";");
        userAgent.append(AppConfig.appVersion);
        userAgent.append(";");
        userAgent.append(Build.MODEL);
        userAgent.append(";");
        userAgent.append("android");
        userAgent.append("-");
        userAgent.append("android");
        userAgent.append(";");
        userAgent.append(Build.VERSION.RELEASE);

        NetdiskLog.d("NetDiskUtils", "UserAgent[" + userAgent.toString() + "]");

        return userAgent.toString();
    }

    /**
     * Compares the dot-separated parts as integers from left to right and stops at the first
     * difference, so 6.10 is newer than a current 6.9 because 10 > 9. Equal versions and empty
     * input give false, and a part that is not a number throws NumberFormatException.
     */
    public static boolean isNewerVersion(String newVersionName) {

        boolean isNewer = false;
        NetdiskLog.d("MyNetdiskActivity", "version=" + AppConfig.appVersion);
        if (!NetDiskUtils.isNullOrEmpty(newVersionName)) {
            String newVersionNames[] = newVersionName.split("\\.");
            String currentVersionNames[] = AppConfig.appVersion.split("\\.");
            NetdiskLog.i("MyNetdiskActivity", "" + newVersionName);
            NetdiskLog.i("MyNetdiskActivity", "" + AppConfig.appVersion);
            // If the two versions have a different number of parts, such as 6.9.1 against 6.9, no
            // comparison is made and the result is false.
            if (newVersionNames.length == currentVersionNames.length) {
                for (int i = 0; i < newVersionNames.length; i++) {
                    if (Integer.parseInt(newVersionNames[i]) > Integer.parseInt(currentVersionNames[i])) {
                        isNewer = true;
                        break;
                    } else if (Integer.parseInt(newVersionNames[i]) < Integer.parseInt(currentVersionNames[i])) {
                        isNewer = false;
                        break;
                    }
                }
            }
        } else {
            isNewer = false;
        }
        return isNewer;
    }

    /**
     * Only image or video names pass the url to the loader. Any other file passes null in its
     * place, with the same default icon id.
     */
    public static void loadThumbnail(final String fileName, final String url, final ThumbnailSizeType sizeType, final ImageView imageView, final int defaultIconResId) {

        if (isImageOrVideo(fileName)) {
            ImageLoaderManager.getInstance().displayThumbnail(url, false, sizeType, imageView, defaultIconResId, null);
        } else {
            ImageLoaderManager.getInstance().displayThumbnail(null, false, sizeType, imageView, defaultIconResId, null);
        }
    }

    /**
     * 是否图片或视频文件
     *
     * @param fileName 文件名
     * @return
     */
    public static boolean isImageOrVideo(String fileName) {
        return !TextUtils.isEmpty(fileName) && (isImageFile(fileName) || isVideoFile(fileName));
    }

    /**
     * 是否图片文件
     *
     * @param fileName 文件名
     * @return
     */
    public static boolean isImageFile(String fileName) {
        // find() on a pattern anchored at the end tests only the extension, so a name with no
        // extension gives false.
        return !TextUtils.isEmpty(fileName) && imageSuffixPattern.matcher(fileName).find();
    }

    /**
     * 是否文档文件
     *
     * @param fileName 文件名
     * @return
     */
    public static boolean isDocumentFile(String fileName) {
        return !TextUtils.isEmpty(fileName) && documentSuffixPattern.matcher(fileName).find();
    }

    /**
     * 是否音频文件
     *
     * @param fileName 文件名
     * @return
     */
    public static boolean isAudioFile(String fileName) {
        return !TextUtils.isEmpty(fileName) && audioSuffixPattern.matcher(fileName).find();
    }

    /**
     * 是否压缩文件
     *
     * @param fileName
     * @return
     */
    public static boolean isArchiveFile(String fileName) {
        return !TextUtils.isEmpty(fileName) && archiveSuffixPattern.matcher(fileName).find();
    }

    /**
     * 是否视频文件
     *
     * @param fileName 文件名
     * @return
     */
    public static boolean isVideoFile(String fileName) {
        return !TextUtils.isEmpty(fileName) && videoSuffixPattern.matcher(fileName).find();
    }

    /**
     * Runs the task when no apk_version is stored yet or it differs from the installed name, then
     * stores the installed name, so the task runs once per version. When the key is missing, ||
     * skips checkApkVersionChanged and last_apk_version is not written. If the runnable throws,
     * nothing is stored and the task runs again next time.
     */
    public static void runAfterApkUpgrade(Runnable runnable) {
        if (isApkVersionMissing() || checkApkVersionChanged()) {
            runnable.run();
            ConfigStore.putString("apk_version", getAppVersionName(NetDiskApplication.getInstance()));
            ConfigStore.commit();
        }
    }

    /**
     * Follows the same pattern with its own key apk_version_2, so the two hooks track versions
     * separately. No last-version copy is made here.
     */
    public static void runAfterApkVersionChange(Runnable runnable) {
        if (hasSecondApkVersionChanged()) {
            runnable.run();
            ConfigStore.putString("apk_version_2", getAppVersionName(NetDiskApplication.getInstance()));
            ConfigStore.commit();
        }
    }

    /**
     * 检测第二次版本更新
     *
     * @return 已变化为true
     */
    public static boolean hasSecondApkVersionChanged() {
        if (!getAppVersionName(NetDiskApplication.getInstance()).equals(ConfigStore.getString("apk_version_2"))) {
            return true;
        }
        return false;

    }

    /**
     * 是否为初次登陆或更新版本首次启动
     */
    public static boolean isFirstLoginOrUpgraded() {
        // Calling this can write to storage. When the first-login flag is false,
        // checkApkVersionChanged runs and, if the version differs, copies apk_version into
        // last_apk_version.
        return isPersonalFirstLogin() || checkApkVersionChanged();
    }

    /**
     * 是否为首次个人登录
     *
     * @return
     */
    public static boolean isPersonalFirstLogin() {
        return ConfigStore2.getBoolean("is_personal_first_login", true);
    }

    /**
     * 是否为升级版本首次启动
     */
    public static boolean checkApkVersionChanged() {
        // Each call that sees a difference copies apk_version into last_apk_version and commits,
        // but it never updates apk_version itself. Only runAfterApkUpgrade does that, so repeated
        // calls keep returning true until it runs.
        boolean apkversionchange = !ConfigStore.getString("apk_version").equals(getAppVersionName(NetDiskApplication.getInstance()));
        if (apkversionchange) {
            ConfigStore.putString("last_apk_version", ConfigStore.getString("apk_version"));
            ConfigStore.commit();
        }
        return apkversionchange;
    }

    private static boolean isApkVersionMissing() {
        // Tests only whether the key exists, not what value it holds.
        return !ConfigStore.contains("apk_version");
    }

    /**
     * Looks only at the top activity of the most recent task and compares its package with
     * AppConfig.packageName.
     */
    public static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) NetDiskApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        return tasksInfo.size() > 0 && AppConfig.packageName.equals(tasksInfo.get(0).topActivity.getPackageName());
    }

    /**
     * Setting true also stamps KEY_IS_ACTIVITED_TIME in whole seconds since the epoch. Setting
     * false leaves the old stamp in place. Both writes share one commit.
     */
    public static void setActivated(boolean flag) {
        ConfigStore.putBoolean("KEY_IS_ACTIVITED", flag);
        if (flag) {
            ConfigStore.putLong("KEY_IS_ACTIVITED_TIME", System.currentTimeMillis() / 1000L);
        }
        ConfigStore.commit();
    }

    /**
     * Falls back to AppConfig.accountName when the Wi-Fi MAC is null or empty. Otherwise it hashes
     * the upper-cased MAC, so aa:bb and AA:BB give the same value.
     */
    public static String getMacAddressMd5(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String mac = wifi.getConnectionInfo().getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            return AppConfig.accountName;
        } else {
            NetdiskLog.v("NetDiskUtils", "getmacmd5:" + CryptHelper.md5(mac.toUpperCase()));
            return CryptHelper.md5(mac.toUpperCase());
        }
    }

    /**
     * The id of this device as the lock and log services know it (see {@link DeviceInfo}, which
     * reads it once through the application context, so the given context is not needed).
     */
    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId();
    }

    public static boolean isActivated() {
        return ConfigStore.getBoolean("KEY_IS_ACTIVITED", false);
    }

    public static boolean isSmsBackupChecked() {

        return ConfigStore2.getBoolean("sms_backup_checked", false);
    }

    public static boolean isQuotaTaskShown() {
        return ConfigStore2.getFlag("is_quota_task_shown");
    }
    public static void markQuotaTaskShown() {
        ConfigStore2.putBoolean("is_quota_task_shown", true);
        ConfigStore2.commit();
    }

    /**
     * PNG is lossless, so the quality value of 100 makes no difference. When recycling is
     * requested, the bitmap is recycled after compress returns, and the caller must not use it
     * afterwards; the bytes are already in the stream.
     */
    public static byte[] compressBitmapToPng(Bitmap bitmap, boolean recycleWhenFinished) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        // 这里主要是及时回收内存
        if (recycleWhenFinished) {
            bitmap.recycle();
        }
        byte[] bytes = byteStream.toByteArray();
        try {
            byteStream.close();
        } catch (Exception e) {
            NetdiskLog.e("NetDiskUtils", e.getMessage(), e);
        }
        return bytes;
    }

    /**
     * Sizes above 1,048,576 bytes are shown in megabytes and everything else in kilobytes, both
     * with two decimals. So 1,572,864 gives 1.50M, 512 gives 0.50K, and exactly 1,048,576 gives
     * 1024.00K. String.format uses the default locale, so the decimal mark can differ.
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize > 1024 * 1024) {
            return String.format("%.2fM", fileSize / (1024 * 1024f));
        } else {
            return String.format("%.2fK", fileSize / 1024f);
        }
    }

}
