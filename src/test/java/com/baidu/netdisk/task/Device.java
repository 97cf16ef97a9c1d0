/*
 * Sets the Robolectric device state that a transfer test needs. It mounts external storage, makes
 * the app re-read its volumes, and registers 1 GB free for the external directory and for the
 * app's default directory. It then makes a connected network of the chosen type the active one. A
 * Wi-Fi entry is also registered, connected for wifi() and disconnected for mobile(), so that
 * lookups of the active network and of Wi-Fi by type agree.
 */
package com.baidu.netdisk.task;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk.util.storage.DeviceStorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Puts the device on Wi-Fi or on mobile data, with its storage card mounted and free space on it. */
public final class Device {

    /**
     * This class only offers static helpers and is never instantiated.
     */
    private Device() {
    }

    public static void wifi() {
        set(ConnectivityManager.TYPE_WIFI, true);
    }

    public static void mobile() {
        set(ConnectivityManager.TYPE_MOBILE, false);
    }

    private static void set(int type, boolean wifiUp) {
        // The state is set first so that the refresh below reads a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test has its own storage folder: the app reads the volumes again
        DeviceStorageManager.refreshInstance();
        // 1 GB free on the card (4 KB blocks)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // The default directory gets the same figures: 262144 blocks × 4096 bytes = 1073741824
        // bytes, with total, free and available counts equal so that every block is free.
        ShadowStatFs.registerStats(SettingUtils.getDefaultDirectory(RuntimeEnvironment.getApplication()),
                262144, 262144, 262144);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is of the requested type, connected and available.
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                wifiUp ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                wifiUp ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Only the active network and the TYPE_WIFI entry are set; nothing is registered under the
        // mobile type.
        shadowOf(cm).setActiveNetworkInfo(active);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }
}
