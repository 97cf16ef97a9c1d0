/*
 * Configures the shared ClientUpdater and starts update checks, downloads and channel setup. Each
 * check sets the OS name and type id, using defaults when they are empty. It also sets the from
 * channel from ChannelUtils.getOriginalChannel, the cfrom channel from the asset and the
 * activation time, then calls the updater. checkUpdate2 and appLaunchCheckUpdate first turn on
 * setUseCFG. initChannels copies the asset channel into empty stores, which getOriginalChannel
 * reads later. getActivationTime keeps the first-call timestamp in preferences.
 */
package com.baidu.xcloud.netdisk.upgrade;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.netdisk.util.NetdiskLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeDelegate {

    /**
     * 检查轻量升级
     *
     * @param context context
     * @param cback   IClientUpdaterCallback回调
     */
    public static void checkUpdate2(Context context,
            IClientUpdaterCallback cback) {

        if (context == null || cback == null) {
            return;
        }

        // setUseCFG(true) is set only here; calling checkUpdateWithParams directly leaves the flag
        // as it was before.
        ClientUpdater.getInstance(context).setUseCFG(true);
        checkUpdateWithParams(context, cback, null, null);
    }

    /**
     * 自定义参数检查升级，可以手动指定是否是轻量升级
     *
     * @param osName  操作系统名字, 如果传空, 设置为默认值"Baidunetdisk"
     * @param typeId  如果传空, 设置为默认值"1"
     */
    public static void checkUpdateWithParams(Context context,
            IClientUpdaterCallback cback, String osName, String typeId) {

        if (context == null || cback == null) {
            return;
        }
        if (TextUtils.isEmpty(osName)) {
            ClientUpdater.getInstance(context).setOsName("Baidunetdisk");
        } else {
            ClientUpdater.getInstance(context).setOsName(osName);
        }
        if (TextUtils.isEmpty(typeId)) {
            ClientUpdater.getInstance(context).setTypeId("1");
        } else {
            ClientUpdater.getInstance(context).setTypeId(typeId);
        }
        // The two channels can differ: from prefers stored values, while cfrom always reads the
        // asset. If the setting holds "a" and the asset holds "b", from is "a" and cfrom is "b".
        ClientUpdater.getInstance(context).setFrom(ChannelUtils.getOriginalChannel(context));
        ClientUpdater.getInstance(context).setCfrom(ChannelUtils.getChannelFromAssets(context));
        // Sends the saved activation time, or creates and saves one if this is the first call.
        ClientUpdater.getInstance(context).setTime(getActivationTime(context));
        ClientUpdater.getInstance(context).checkUpdate(cback);
    }

    /**
     * 启动时检测是否有新版本
     */
    public static void appLaunchCheckUpdate(Context context,
            IClientUpdaterCallback cback) {

        if (context == null || cback == null) {
            return;
        }
        ClientUpdater.getInstance(context).setUseCFG(true);
        appLaunchCheckUpdateWithParams(context, cback, null, null);
    }

    /**
     * 自定义参数检查升级，可以手动指定是否是轻量升级
     *
     * @param context context
     * @param cback   IClientUpdaterCallback
     * @param osName  操作系统名字, 如果传空, 设置为默认值"Baidunetdisk"
     * @param typeId  如果传空, 设置为默认值"1"
     */
    public static void appLaunchCheckUpdateWithParams
            (Context context, IClientUpdaterCallback cback, String osName, String typeId) {

        if (context == null || cback == null) {
            return;
        }
        if (TextUtils.isEmpty(osName)) {
            ClientUpdater.getInstance(context).setOsName("Baidunetdisk");
        } else {
            ClientUpdater.getInstance(context).setOsName(osName);
        }
        if (TextUtils.isEmpty(typeId)) {
            ClientUpdater.getInstance(context).setTypeId("1");
        } else {
            ClientUpdater.getInstance(context).setTypeId(typeId);
        }
        ClientUpdater.getInstance(context).setFrom(ChannelUtils.getOriginalChannel(context));
        ClientUpdater.getInstance(context).setCfrom(ChannelUtils.getChannelFromAssets(context));
        ClientUpdater.getInstance(context).setTime(getActivationTime(context));
        // Same setup as checkUpdateWithParams, but it ends with appLaunchedCheckUpdate instead of
        // checkUpdate.
        ClientUpdater.getInstance(context).appLaunchedCheckUpdate(cback);
    }

    /**
     * 开始下载更新
     *
     * @param context         context
     * @param myClientUpInfo  ClientUpdateInfo
     */
    public static void startDownload2(Context context, ClientUpdateInfo myClientUpInfo) {
        // No null checks here, and the two extra download arguments are passed as null.
        ClientUpdater.getInstance(context).startDownload(myClientUpInfo, null, null);
    }

    /**
     * 注册更新类型广播
     * @param context    Context
     * @param intentF    IntentFilter
     * @param downback   DownloadCallBack
     */
    public static void registerDownloadReceiver(Context context,
                                                IntentFilter intentF, DownloadCallBack downback) {

        if (context == null) {
            return;
        }

        // The receiver is registered on the given context, so it must be unregistered before that
        // context goes away; unregisterDownloadReceiver passes that to DownBroadCastReceiver.
        context.registerReceiver(DownBroadCastReceiver.getInstance(downback), intentF);
    }

    public static void unregisterDownloadReceiver(Context context) {
        DownBroadCastReceiver.unregister(context);
    }

    // 初始channel保存在各个存储中
    public static void initChannels(Context context) {

        if (context == null) {
            return;
        }

        // A store is filled only when it is empty, and the asset is read again for each one. An
        // empty asset makes every save return false and store nothing.
        if (!ChannelUtils.hasChannelInSp(context)) {
            ChannelUtils.saveChannelToSp(context, ChannelUtils.getChannelFromAssets(context));
        }
        if (!ChannelUtils.hasChannelInSd(context)) {
            ChannelUtils.saveChannelToSd(context, ChannelUtils.getChannelFromAssets(context));
        }
        if (!ChannelUtils.hasChannelInSetting(context)) {
            ChannelUtils.saveChannelToSetting(context, ChannelUtils.getChannelFromAssets(context));
        }
    }

    /**
     * 获得激活时间, 首次调用时保存当前时间
     */
    public static String getActivationTime(Context context) {

        if (context == null) {
            // "0" stands for an unknown time when there is no context.
            return "0";
        }

        // The file name and key must stay exactly as written, or the saved time is not found and a
        // new one is made.
        String timeStr = SharePerUtils.getValue(context, "time_activation",
                "tiem_activation_key");
        if (!TextUtils.isEmpty(timeStr)) {
            return timeStr;
        } else {
            Date date = new Date();
            // Default locale and time zone with zero-padded 24-hour fields, so 9:05:07 in the
            // evening is written as 21:05:07.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String newtime = sdf.format(date);
            NetdiskLog.info("UpgradeDelegate", "saveOrginalTime date = " + newtime);
            // putValue's result is not checked: the new time is returned even if it was not
            // stored, and the next call would then make a fresh one.
            SharePerUtils.putValue(context, "time_activation",
                    "tiem_activation_key", newtime);
            return newtime;
        }
    }
}
