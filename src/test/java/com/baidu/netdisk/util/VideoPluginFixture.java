package com.baidu.netdisk.util;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.baidu.netdisk.util.openfile.OpenFileHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test set-up of the video tests: the device's network and SD card, and the player plug-in as an
 * install leaves it, put in place by the app's own install step (the step after the download and
 * unpacking of the package).
 */
public final class VideoPluginFixture {

    private VideoPluginFixture() {
    }

    /** The device's network: Wi-Fi, or the mobile network alone. */
    public static void useNetwork(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifiState);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile);
    }

    /** The device's SD card: mounted with this much free space, or not mounted. */
    public static void sdCard(boolean mounted, long freeBytes) {
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, (int) (freeBytes / 4096),
                (int) (freeBytes / 4096));
    }

    public static void installPlugin(Context context) throws IOException {
        File cache = Files.createTempDirectory("plugin-cache").toFile();
        File unpacked = new File(cache, "temp/libs/armeabi");
        unpacked.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(unpacked, "libcyberplayer.so"));
        out.write(new byte[] {0x7f, 'E', 'L', 'F'});
        out.close();
        VideoPlayerPluginManager.getInstance().installExtractedPlugin(context, cache.getPath(),
                new File(cache, "temp").getPath());
        OpenFileHelper.getInstance().resetViewerState();
    }
}
