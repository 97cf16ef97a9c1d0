/*
 * Loads the native library "coupon" when the class is initialised and exposes three native calls
 * that take an Android Context and return strings.
 */
package com.baidu.coupon;

import android.content.Context;

public class Coupon {
	static {
		System.loadLibrary("coupon");
	}

	public native String DeviceLogin(Context context, String strAPPID);
	public native String DeviceLoginReg(Context context);
	public native String enhanceRegisterForBduss(Context context, String strUID,
			String strBDUSS, String strSN);
}
