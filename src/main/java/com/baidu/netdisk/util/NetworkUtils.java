/*
 * Stateless static helpers that ask ConnectivityManager about the network on each call. They
 * report whether wifi, any network or a non-wifi network is connected, and give a lowercase label
 * for the active network. isWifiUnavailableWithCapability combines the wifi-only download setting
 * from NetDiskUtils with the wifi check.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * 网络状态的Util
 * 
 */
public class NetworkUtils {

    /**
     * 判断WiFi是否连接
     * @param context 上下文
     * @return wifi是连接返回true,否则返回false
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cmr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This reads the wifi network's own state, whatever network is active, so it can be true
        // while another network is the active one.
        return cmr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * 判断网络是否连接
     * @param context 上下文
     * @return 网络是连接返回true,否则返回false
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network gives false; only a connected active network
        // gives true.
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            
            if (info != null) {
                if (info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否连接移动网络.
     * 
     * @param context
     *            上下文
     * @return 连接的是非wifi网络返回true,否则返回false
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();

        if (info != null) {
            if (info.isConnected()) {
                // Any connected type other than wifi counts, so ethernet or other non-wifi types
                // also return true, not only cellular.
                if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否只允许wifi下进行下载，且当前没有wifi连接
     * 
     * @param context
     *            上下文
     * 
     * @return true：不允许下载 false：允许下载
     */
    public static boolean isWifiUnavailableWithCapability(Context context) {
        // For example, wifi-only downloading on and wifi off gives true (download blocked); with
        // the setting off the result is false whatever the wifi state.
        return NetDiskUtils.isDownloadAtWifi() && !isWifiConnected(context);
    }
    
    /**
     * 获取网络类型
     * @return null 网络不可用,否则为小写的网络类型名,移动网络时为小写的附加信息
     */
    public static String getNetworkTypeName(Context context) {
    	String strType = null;
    	ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	if(connectivity == null) {
    		return strType;
    	}
    	
    	NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
    	if(networkInfo == null) {
    		return strType;
    	}
    	
    	String strNetTypeName = networkInfo.getTypeName();
    	// Locale.ENGLISH makes the "mobile" match independent of the device language; for mobile
    	// networks the extra info replaces the type name.
    	if(strNetTypeName != null && strNetTypeName.toLowerCase(Locale.ENGLISH).contains("mobile")) {
    		strNetTypeName = networkInfo.getExtraInfo();
    	}
    	
    	// Extra info can be null, so a connected mobile network can still give null; this
    	// lowercasing uses the default locale, not Locale.ENGLISH.
    	if(strNetTypeName != null) {
    		strType = strNetTypeName.toLowerCase();
    	}
    	
    	return strType;
    }

}
