/*
 * Checks, once per process, whether an access key and secret key produce the expected signature.
 * setAuthInfo reads the app's debuggable flag, builds an MD5 sign from the developer prefix and
 * both keys, and compares it case-insensitively with the configured value. The static fields
 * authChecked, authPassed and debuggable hold the outcome for all callers, and getAuthState
 * returns true regardless of them.
 */
package com.baidu.cyberplayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.video.utils.CyberPlayerUtils;

import java.net.URLEncoder;

/**
 * 鉴权认证类。
 *
 */
public class Auth {
    private static boolean debuggable = true;
    private static boolean authPassed = true;
    private static boolean authChecked = false;

    /**
     * Sets debuggable from the FLAG_DEBUGGABLE bit of the app's own ApplicationInfo. If the
     * package lookup fails, the previous value (initially true) stays. authPassed is reset to
     * false before any comparison.
     */
    private static void checkDebuggable(Context context) {
        // Authentication details are only logged for debuggable apps.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        authPassed = false;
    }

    /**
     * AK/SK鉴权认证状态
     * 
     * @return 始终为true
     */
    public static boolean getAuthState() {
        return true;
    }

    /**
     * AK/SK鉴权认证，只在第一次成功传入AK/SK时进行。
     * 
     * @param context 应用上下文
     * @param access_key AK鉴权认证的accessKey
     * @param secure_key SK鉴权认证的secureKey
     */
    public static void setAuthInfo(Context context, String access_key, String secure_key) {
        // Once a non-null key pair has been compared, later calls return here. A null key leaves
        // authChecked false, so the next call tries again.
        if (authChecked) {
            return;
        }
        checkDebuggable(context);
        if (access_key == null || secure_key == null) {
            authPassed = false;
            return;
        }
        String sign = buildSign(access_key, secure_key);
        authPassed = sign.equalsIgnoreCase(Configuration.auth_info);
        authChecked = true;
        if (debuggable) {
            Log.v("CyberplayerAuth", "Authentication result: " + authPassed);
            Log.v("CyberplayerAuth", "sign: " + sign);
            Log.v("CyberplayerAuth", "Configuration.auth_info: " + Configuration.auth_info);
        }
    }

    /**
     * The sign is the MD5 of the URL-encoded text developer + accessKey + secureKey, so key order
     * matters: swapping the two keys gives a different sign.
     */
    private static String buildSign(String accessKey, String secureKey) {
        String sign = Configuration.developer + accessKey + secureKey;
        sign = URLEncoder.encode(sign);
        sign = CyberPlayerUtils.toMd5(sign);
        return sign;
    }
}
