/*
 * Reads and writes the app's channel string in four stores: the system setting
 * "oem_setting_channel", the private preferences file "oem_netdisk_upgrade", the file
 * sd_channel.txt on external storage, and the packaged asset "channel". getOriginalChannel tries
 * them in that order and returns the first value that is not empty, so a channel saved earlier to
 * settings, preferences or the SD file wins over the asset. Each has* method calls the matching
 * getter and treats null and "" as absent. Every public method except saveChannelToSd returns null
 * or false for a null context.
 */
package com.baidu.xcloud.netdisk.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.netdisk.util.NetdiskLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ChannelUtils {

    /**
     * Set again on every preferences read or write; each call fetches the preferences before using
     * it.
     */
    private static SharedPreferences prefs = null;

    private static final String TAG = "LC Upgrade ChannelUtils";

    /**
     * 获取当前包的channel
     * @return Channel
     */
    public static String getOriginalChannel(Context context) {
        String channel = null;
        if(context == null) {
            return null;
        }
        // Order matters. If the setting is empty and the preferences hold "abc", the result is
        // "abc" and neither the SD file nor the asset is read.
        channel = getChannelFromSetting(context);
        if (!TextUtils.isEmpty(channel)) {
            NetdiskLog.info(TAG, "get Orginal Channel from Setting -- channel = " + channel);
            return channel;
        }

        channel = getChannelFromSp(context);
        if (!TextUtils.isEmpty(channel)) {
            NetdiskLog.info(TAG, "get Orginal Channel from SharePer -- channel = " + channel);
            return channel;
        }

        channel = getChannelFromSd(context);
        if (!TextUtils.isEmpty(channel)) {
            NetdiskLog.info(TAG, "get Orginal Channel from SD -- channel = " + channel);
            return channel;
        }

        channel = getChannelFromAssets(context);
        if (!TextUtils.isEmpty(channel)) {
            NetdiskLog.info(TAG, "get Orginal Channel from Asset -- channel = " + channel);
            return channel;
        }

        // Reached only when every source is empty, so this returns the asset result: null if the
        // asset could not be read, "" if it is empty.
        return channel;
    }

    /**
     * 从assets/channel中得到当前包的渠道号
     */
    public static String getChannelFromAssets(Context context) {
        String channel = null;
        if (context == null) {
            return null;
        }
        try {
            // A missing asset throws IOException, which is caught below and leaves channel null;
            // readStream closes the stream.
            InputStream stream = context.getAssets().open("channel");
            channel = FileUtils.readStream(stream);
            NetdiskLog.info(TAG, "getCurrentChannel -- channel = " + channel);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 判断是否在SharePer中保存了渠道号
     */
    public static boolean hasChannelInSp(Context context) {
        if (context == null) {
            return false;
        }
        String channel = getChannelFromSp(context);
        if (!TextUtils.isEmpty(channel)) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前系统中是否保存了渠道号
     */
    public static boolean hasChannelInSetting(Context context){
        if (context == null) {
            return false;
        }
        String channel = getChannelFromSetting(context);
        if (!TextUtils.isEmpty(channel)) {
            return true;
        }
        return false;
    }

    /**
     *  从SharePer中读取保存在里面的渠道号
     */
    public static String getChannelFromSp(Context context) {
        if (context == null) {
            return null;
        }
        prefs = context.getSharedPreferences("oem_netdisk_upgrade", Context.MODE_PRIVATE);
        // A missing key gives "" rather than null, so callers test with isEmpty.
        String channel = prefs.getString("sp_channel", "");
        NetdiskLog.info(TAG, "readChannelFromSp -- channel = " + channel);
        return channel;
    }


    /**
     * 判断SD卡上是否有保存保存渠道号
     */
    public static boolean hasChannelInSd(Context context) {
        if (context == null) {
            return false;
        }
        String channel = getChannelFromSd(context);
        if (!TextUtils.isEmpty(channel)) {
            return true;
        }
        return false;
    }

    /**
     * 从SD卡中获取渠道号
     */
    public static String getChannelFromSd(Context context) {
        if (context == null) {
            return null;
        }
        // Null when external storage is not mounted.
        File dirFile = getSdChannelFile(context);
        if (dirFile == null) {
            return null;
        }
        NetdiskLog.debug(TAG, "dir path = " + dirFile.getAbsolutePath());
        // A file that does not exist is only logged, and the method falls through to return null.
        if (!dirFile.exists()) {
            NetdiskLog.debug(TAG, "don't have channel text in sdcard");
        } else {
            FileInputStream stream = null;
            try {
                // readStream closes this stream; if the file cannot be opened,
                // FileNotFoundException is caught and the result is null.
                stream = new FileInputStream(dirFile);
                String channel = FileUtils.readStream(stream);
                NetdiskLog.info(TAG, "readChannelFromSD -- channel = " + channel);
                return channel;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 把渠道号保存到SharePer中
     */
    public static boolean saveChannelToSp(Context context, String channel) {
        if (context == null) {
            return false;
        }
        // An empty or null channel returns false and writes nothing, so an empty asset never lands
        // in the preferences.
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        prefs = context.getSharedPreferences("oem_netdisk_upgrade", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_channel", channel);
        // Returns true once commit has run, whatever commit reports.
        editor.commit();
        NetdiskLog.info(TAG, "writeIntoSp -- channel = " + channel);
        return true;
    }

    /**
     * 把渠道号保存到SD卡中
     */
    public static boolean saveChannelToSd(Context context, String channel) {
        if (!TextUtils.isEmpty(channel)) {
            File dirFile = getSdChannelFile(context);
            if (dirFile == null) {
                NetdiskLog.info(TAG, "writeChannel into sd failed dirFile == null");
            } else {
                // Never overwrites: a file that already exists, even an empty one, makes the save
                // return false.
                if (dirFile.exists()) {
                    NetdiskLog.info(TAG, "writeChannel into sd failed dirFile is exist");
                } else {
                     try {
                         NetdiskLog.info(TAG, "writeChannel into sd -- create dirFile");
                         // The result of createNewFile is ignored; the return value comes from
                         // writeStringToFile, which opens and fills the file.
                         dirFile.createNewFile();
                         return FileUtils.writeStringToFile(dirFile, channel);
                     } catch (IOException e) {
                         NetdiskLog.info(TAG, "writeChannel into sd -- Exception");
                         e.printStackTrace();
                     }
                }
            }
        }
        return false;
    }


    /**
     * Builds external-storage/Android/data/package-name/files/sd_channel.txt and creates the files
     * directory if it is missing; returns null when storage is not mounted.
     */
    private static File getSdChannelFile(Context context) {
        File dirFile = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File file = new File(Environment.getExternalStorageDirectory(), "Android");
            file = new File(file, "data");
            File appDir = new File(file, context.getPackageName());
            File appCacheDir = new File(appDir, "files");
            NetdiskLog.info(TAG, "appDir getSDFile create " + appDir.getAbsolutePath());
            if(!appCacheDir.exists()) {
                appCacheDir.mkdirs();
                NetdiskLog.info(TAG, " appCacheDir getSDFile create " + appCacheDir.getAbsolutePath());
            }
            dirFile = new File(appCacheDir, "sd_channel.txt");
            NetdiskLog.info(TAG, " dirFile getSDFile create " + dirFile.getAbsolutePath());
        }
        return dirFile;
    }

    /**
     * 从Setting中获取之前保存的渠道号
     */
    public static String getChannelFromSetting(Context context) {
        if(context == null) {
            return null;
        }
        String channel = null;
        // Null when the key is absent; the isEmpty checks in callers treat that the same as "".
        channel = Settings.System.getString(context.getContentResolver(), "oem_setting_channel");
        NetdiskLog.info(TAG, "readChannelFromSetting -- channel = " + channel);
        return channel;
    }

    /**
     *把渠道号保存到Setting中
     */
    public static boolean saveChannelToSetting(Context context, String channel) {
        if(context == null || TextUtils.isEmpty(channel)) {
            return false;
        }
        // Writing Settings.System needs the WRITE_SETTINGS permission; true is returned whatever
        // putString reports.
        Settings.System.putString(context.getContentResolver(), "oem_setting_channel", channel);
        NetdiskLog.info(TAG, "writeIntoSetting -- channel = " + channel);
        return true;
    }
}
