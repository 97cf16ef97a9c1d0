/*
 * Holds process-wide settings and shared lists as public static fields that other classes read and
 * assign directly. The class has no methods besides an empty constructor, and nothing in it
 * synchronizes access or saves values. Most counters start at 0, most strings start empty, and
 * each list starts as a new empty raw ArrayList. storageRootPath, the two device-model strings and
 * logDirectory are computed once when the class loads. logDirectory is final and is built from
 * storageRootPath at that moment, so assigning storageRootPath later does not change logDirectory.
 */
package com.baidu.netdisk.util;

import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序全局配置类。
 * 存储应用运行时的各类配置参数。
 */
public class AppConfig {

    /**
     * 是否第一次启动
     */
    public static  boolean isFirstLaunch=false;

    /**
     * 版本编号
     */
    public static String versionCode = "1523a";

    /**
     * 调试模式
     */
    public static boolean isDebugMode = false;

    /**
     * 构造函数
     */
    public AppConfig() {
    }

    /**
     * 应用程序版本
     */
    public static String appVersion = "2.0";

    /**
     * 包名
     */
    public static String packageName = "com.baidu.netdisk_ss";

    /**
     * 账户名称
     */
    public static String accountName = "";

    /**
     * 账户token
     */
    public static String accountToken = "";

    /**
     * 网盘存储根路径
     */
    public static String storageRootPath = Environment.getExternalStorageDirectory().getPath() + "/BaiduNetdisk";

    /**
     * 设备型号
     *
     */
    public static final String deviceModelHeader = "来自：" + Build.MODEL;

    /**
     * 设备型号
     *
     */
    public static final String deviceModelFooter = "来自：" + Build.MODEL;

    /**
     * 最大重试次数
     *
     */
    public static int maxRetryCount = 0;

    /**
     * 重试间隔秒数
     */
    public static int retryIntervalSeconds = 0;

    /**
     * 上传线程数量
     *
     */
    public static int uploadThreadCount = 0;

    /**
     * 下载线程数量
     *
     */
    public static int downloadThreadCount = 0;

    /**
     * 缩略图缓存大小
     *
     */
    public static int thumbnailCacheSize = 0;

    /**
     * 页面大小
     *
     */
    public static int pageSize = 0;

    /**
     * 排列模式
     */
    public static int sortMode = 0;

    /**
     * 查看模式
     */
    public static int viewMode = 0;

    /**
     * 上一次选中的页
     */
    public static int lastSelectedTab = 0;

    /**
     * 上传队列状态
     */
    public static int uploadStatus = 0;

    /**
     * 下载队列状态
     */
    public static int downloadStatus = 0;

    /**
     * 同步队列状态
     */
    public static int syncStatus = 0;

    /**
     * 下载位置
     */
    public static String downloadPath = "";

    /**
     * 上传路径
     */
    public static String uploadPath = "";

    /**
     * Cookie
     */
    public static String cookieValue = "";

    /**
     * session id
     */
    public static String sessionId = "";

    /**
     * 分享key
     */
    public static String shareKey = "";

    /**
     * 分享URL
     */
    public static String shareUrl = "";

    /**
     * 下载任务队列列表
     */
    public static List downloadQueue = new ArrayList();

    /**
     * 上传任务队列列表
     */
    public static List uploadQueue = new ArrayList();
    /**
     * 选中的文件列表
     */
    public static List selectedFiles = new ArrayList();

    /**
     * 最近文件的列表
     */
    public static List recentFiles = new ArrayList();

    /**
     * 收藏文件的列表
     */
    public static List favoriteFiles = new ArrayList();

    /**
     * 待删除的文件列表
     */
    public static List pendingDeletes = new ArrayList();

    /**
     * 历史记录列表
     */
    public static List historyEntries = new ArrayList();

    /**
     * 忽略的路径列表
     */
    public static List ignoredPaths = new ArrayList();

    /**
     * 缩放因子
     */
    public static float scaleFactor = 0;

    /**
     * Has no Javadoc; like the other numeric settings it starts at 0, and this file never gives it
     * another value.
     */
    public static int pageLimit = 0;

    /**
     * 控制是否弹出网络异常提示
     */
    public static String networkExceptionTipsKey = "network_exception_tips_switcher";

    /**
     * 日志目录
     */
    public static final String logDirectory = storageRootPath + "/log/";

    /**
     * Feature switch that starts on; because it is a public non-final static, any code can turn it
     * off at runtime for the whole process.
     */
    public static boolean enableStatistics = true;

    /**
     * Starts enabled and can be flipped at runtime, like enableStatistics.
     */
    public static boolean enableCrashReport = true;

    /**
     * Starts enabled; it is the same kind of mutable process-wide switch as the two above.
     */
    public static boolean enablePush = true;
}
