/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the device administrator receiver that lets find-me
 * lock or wipe the phone. */
package com.baidu.devicesecurity.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.devicesecurity.util.DSLogger;

/**
 * Device administrator component of find-me; it only logs when the user grants or withdraws the
 * rights.
 */
public class DSDeviceAdminReceiver extends DeviceAdminReceiver {

    private static final String TAG = "DSDeviceAdminReceiver";

    @Override
    public void onEnabled(Context context, Intent intent) {
        DSLogger.d(TAG, "device admin enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        DSLogger.d(TAG, "device admin disabled");
    }
}
