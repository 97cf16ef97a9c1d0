/*
 * Caches two NetworkUtils checks, connectivity and Wi-Fi, each with its own timestamp, and
 * re-queries one only after cacheDurationMillis has passed; both timestamps start at 0, so each
 * first call queries.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.NetDiskApplication;

public class NetworkStateCache {

	private static boolean cachedFirstCheck = false;

	private static boolean cachedSecondCheck = false;

	private static long lastFirstCheckTime = 0;

	private static long lastSecondCheckTime = 0;

	/**
	 * With 10000 ms, a call 9 s after a refresh returns the cached value, while a call at 11 s
	 * re-queries.
	 */
	private static long cacheDurationMillis = 10000;

	public static boolean getFirstCachedState() {
		if (System.currentTimeMillis() - lastFirstCheckTime > cacheDurationMillis) {
			cachedFirstCheck = NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance());
			lastFirstCheckTime = System.currentTimeMillis();
		}
		return cachedFirstCheck;
	}

	public static boolean getSecondCachedState() {
		if (System.currentTimeMillis() - lastSecondCheckTime > cacheDurationMillis) {
			cachedSecondCheck = NetworkUtils.isWifiConnected(NetDiskApplication.getInstance());
			lastSecondCheckTime = System.currentTimeMillis();
		}
		return cachedSecondCheck;
	}

}
