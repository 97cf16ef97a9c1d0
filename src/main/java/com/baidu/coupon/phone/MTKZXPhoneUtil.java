/*
 * Reaches per-SIM TelephonyManager and SmsManager instances through a static getDefault(int) found
 * by reflection, so one slot index selects the card for IMEI, IMSI, SIM state and text sending.
 * isCompatable reports whether both getDefault(int) methods exist. The other calls catch any
 * exception, log it and return null or false, and phone number and operator always return null.
 */
package com.baidu.coupon.phone;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class MTKZXPhoneUtil implements IPhoneUtil {
	private static final String TAG = MTKZXPhoneUtil.class.getName();
	private Context mContext;

	public MTKZXPhoneUtil(Context context) {
		this.mContext = context;
	}

	@Override
	public String getIMEI(int slot) {
		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) TelephonyManager.class.getMethod(
					"getDefault", new Class[] { Integer.TYPE }).invoke(null,
					new Object[] { Integer.valueOf(slot) })).getDeviceId();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return deviceId;
	}

	@Override
	public String getPhoneNumber(int slot) {
		return null;
	}

	@Override
	public String getIMSI(int slot) {
		String imsi = null;
		try {
			return ((TelephonyManager) TelephonyManager.class.getMethod(
					"getDefault", new Class[] { Integer.TYPE }).invoke(null,
					new Object[] { Integer.valueOf(slot) })).getSubscriberId();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return imsi;
		}
	}

	@Override
	public boolean sendMessage(String destinationAddress, String smsc,
			String msgbody, PendingIntent sendIntent,
			PendingIntent deliveryIntent, int slot) {
		// True means only that sendTextMessage returned without throwing; the outcome of the send
		// itself is reported through the given intents.
		try {
			((SmsManager) SmsManager.class.getMethod("getDefault",
					new Class[] { Integer.TYPE }).invoke(null,
					new Object[] { Integer.valueOf(slot) })).sendTextMessage(
					destinationAddress, smsc, msgbody, sendIntent,
					deliveryIntent);
			return true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return false;
		}
	}

	@Override
	public String getOperatior(int slot) {
		return null;
	}

	@Override
	public boolean isCompatable() {
		// Both lookups must succeed; if the first one throws, the second is never attempted and
		// the result is false.
		Method getDefault = null;
		Method getDefault_1 = null;
		try {
			getDefault = TelephonyManager.class.getMethod("getDefault",
					new Class[] { Integer.TYPE });
			getDefault_1 = SmsManager.class.getMethod("getDefault",
					new Class[] { Integer.TYPE });
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		if (getDefault == null || getDefault_1 == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isSlotEnabled(int slot) {
		// Only slots 0 and 1 are queried; a slot counts as enabled when its getSimState() returns
		// 5, and any exception gives false.
		if (slot == 0 || 1 == slot) {
			try {
				if (((TelephonyManager) TelephonyManager.class.getMethod(
						"getDefault", new Class[] { Integer.TYPE }).invoke(null,
						new Object[] { Integer.valueOf(slot) })).getSimState() == 5) {
					return true;
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return false;
	}
}
