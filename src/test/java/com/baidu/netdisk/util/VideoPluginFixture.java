package com.baidu.netdisk.util;

import android.content.Context;

import com.baidu.netdisk.util.openfile.OpenFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test set-up: the player plug-in as an install leaves it, put in place by the app's own install
 * step (the step after the download and unpacking of the package).
 */
public final class VideoPluginFixture {

    private VideoPluginFixture() {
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
