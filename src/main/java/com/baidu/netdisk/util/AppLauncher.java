/*
 * Starts other apps through intents: it opens a URL, checks installation, starts an uninstall,
 * loads an icon, and sends an image to a share activity. openUrlInBrowser walks the browser map in
 * insertion order, probes each package with isPackageInstalled, and launches the first hit;
 * otherwise it falls back to an implicit view intent. isPackageInstalled and getAppIcon take the
 * PackageManager from NetDiskApplication.instance rather than from a passed context, so that
 * instance must be set before they run. shareImageToApp depends on findShareTarget to resolve the
 * activity class.
 */
package com.baidu.netdisk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用程序启动工具类。
 * 提供已知浏览器列表中的浏览器识别、URL 打开、
 * 包安装检测、卸载和应用图标获取等功能。
 */
public class AppLauncher {

    /**
     * 已知浏览器包名和主 Activity 类名的映射。
     * 使用 LinkedHashMap 保留插入顺序以确保按优先级检测。
     */
    private static Map<String, String> browserActivities = new LinkedHashMap<String, String>();

    static {
        // 百度浏览器（优先检测）
        browserActivities.put("com.baidu.browser.apps",
                "com.baidu.browser.framework.BdBrowserActivity");

        // UC浏览器
        browserActivities.put("com.UCMobile", "com.UCMobile.main.UCMobile");

        // UC浏览器 HD
        browserActivities.put("com.uc.browser.hd",
                "com.ucweb.activity.MainActivity");

        // Opera浏览器
        browserActivities.put("com.opera.browser", "com.opera.Opera");
        // Two keys can share one activity name; each key is probed on its own, so the first
        // installed package in map order is the one launched.
        browserActivities.put("com.opera.browser.beta", "com.opera.Opera");
        browserActivities.put("com.opera.mini.android",
                "com.opera.mini.android.Browser");

        // 欧朋浏览器
        browserActivities.put("com.oupeng.mini.android",
                "com.opera.mini.android.Browser");
        browserActivities.put("com.oupeng.mobile",
                "com.oupeng.mobile.OupengActivity");

        // Google/AOSP浏览器
        browserActivities.put("com.google.android.browser",
                "com.android.browser.BrowserActivity");
        browserActivities.put("com.android.browser",
                "com.android.browser.BrowserActivity");

        // Chrome浏览器
        browserActivities.put("com.android.chrome",
                "com.google.android.apps.chrome.Main");

        // Dolphin浏览器
        browserActivities.put("com.dolphin.browser.cn",
                "mobi.mgeek.TunnyBrowser.BrowserActivity");

        // Firefox浏览器
        browserActivities.put("org.mozilla.firefox", "org.mozilla.firefox.App");
    }

    /**
     * 在浏览器中打开指定 URL。
     * 优先尝试打开已安装的浏览器（按顺序检测），
     * 如果没有已知浏览器可用，则回退到系统默认浏览器。
     *
     * @param context Android 上下文
     * @param url     要打开的 URL 地址
     */
    public static void openUrlInBrowser(Context context, String url) {
        // Stays false when no listed browser is installed, or when starting the chosen one throws
        // before this is set; in either case the fallback below runs.
        boolean isOpened = false;
        Set<String> packageNames = browserActivities.keySet();
        try {
            Iterator<String> iterator = packageNames.iterator();
            while (iterator.hasNext()) {
                String p = iterator.next();
                NetdiskLog.log("AppInfo", "p :" + p);
                // Only the first installed package is tried: the loop breaks after launching it,
                // and a failed launch exits the loop through the catch, so later entries are never
                // attempted.
                if (isPackageInstalled(p)) {
                    NetdiskLog.log("AppInfo", "class :" + browserActivities.get(p));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // An explicit package and class skip the system chooser; if that class is
                    // absent from the installed package, startActivity throws and control reaches
                    // the fallback.
                    intent.setClassName(p, browserActivities.get(p));
                    context.startActivity(intent);
                    isOpened = true;
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 没有找到任何已知浏览器，使用系统默认
        if (!isOpened) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * 检查指定包名的应用是否已安装。
     *
     * @param packageName 应用的包名
     * @return 已安装返回 true，否则返回 false
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager pm = NetDiskApplication.instance.getPackageManager();
        PackageInfo info = null;
        try {
            // Installation is decided only by whether this throws NameNotFoundException; the
            // returned info is only null-checked.
            info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // 未找到包，info 保持 null
        }

        return info != null;
    }

    /**
     * 卸载指定包名的应用。
     *
     * @param context     Android 上下文
     * @param packageName 要卸载的应用包名
     */
    public static void uninstallPackage(Context context, String packageName) {
        // The package: URI with ACTION_DELETE opens the system uninstall screen; this method
        // returns without learning whether the user confirmed.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        context.startActivity(intent);
    }

    /**
     * 获取指定包名应用的图标。
     *
     * @param packageName 应用的包名
     * @return 应用图标的 Drawable 对象，未找到返回 null
     */
    public static Drawable getAppIcon(String packageName) {
        Drawable appIcon = null;
        try {
            // Stays null when the package is not found, so callers must handle a null Drawable.
            appIcon = NetDiskApplication.instance.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // 无法获取应用图标
        }

        return appIcon;
    }

    /**
     * 查找能够处理分享 Intent 的指定应用的目标 Activity 名称。
     *
     * @param context        Android 上下文
     * @param filterType     MIME 类型筛选（如 "image/*"）
     * @param filterActivity 要匹配的 Activity 类名子串
     * @return 匹配的 Activity 名称，未找到返回 null
     */
    public static String findShareTarget(Context context, String filterType,
                                         String filterActivity) {
        String packageName = null;
        String className = null;
        Intent queryIntent = new Intent(Intent.ACTION_SEND);
        queryIntent.setType(filterType);

        queryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(queryIntent, 0);
        // Sorting by display label decides which match wins when several activity names contain
        // the substring: the first one by label.
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));

        int count = activities.size();
        for (int i = 0; i != count; i++) {
            // Despite its name, this variable holds the activity class name, and the test is a
            // plain substring match; for example, the filter "com.example.app" matches
            // "com.example.app.ShareActivity".
            packageName = activities.get(i).activityInfo.name;
            if (packageName != null && packageName.contains(filterActivity)) {
                className = packageName;
                break;
            }
        }

        return className;
    }

    /**
     * 分享图片到指定应用。
     *
     * @param context   Android 上下文
     * @param shareType 目标应用包名，同时用于匹配 Activity 类名
     * @param uri       要分享的图片 URI
     */
    public static final void shareImageToApp(Context context, String shareType, Uri uri) {
        // shareType serves twice, as the substring for the lookup and as the package of the
        // component, so a target is found only when its activity class name contains that package
        // string.
        String targetActivity = findShareTarget(context, "image/*", shareType);
        // Returns silently when nothing matched, and the caller gets no result to check.
        if (targetActivity == null || shareType == null) {
            return;
        }

        ComponentName componentName = new ComponentName(shareType, targetActivity);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setComponent(componentName);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/*");

        context.startActivity(sendIntent);
    }
}
