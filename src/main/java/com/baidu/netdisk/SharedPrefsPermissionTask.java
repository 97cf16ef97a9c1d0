/*
 * Runs on a background thread started by NetDiskApplication. It creates the app's shared_prefs
 * directory under /data/data when missing, then sets its mode to 771 with a shell chmod and waits
 * for the command to finish.
 */
package com.baidu.netdisk;

import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.File;
import java.io.IOException;

class SharedPrefsPermissionTask implements Runnable {

    SharedPrefsPermissionTask(NetDiskApplication application) {
        this.application = application;
    }

    final NetDiskApplication application;

    @Override
    public void run() {
        File file = new File("/data/data/" + AppConfig.packageName + "/shared_prefs");
        if (!file.exists()) {
            file.mkdir();
        }

        try {
            // Any failure here is logged and swallowed, so the thread ends quietly.
            Runtime.getRuntime().exec("chmod 771 " + file.getAbsolutePath()).waitFor();
        } catch (IOException e) {
            NetdiskLog.error("NetDiskApplication", "", e);
        } catch (InterruptedException e) {
            NetdiskLog.error("NetDiskApplication", "", e);
        } catch (Exception e) {
            NetdiskLog.error("NetDiskApplication", "", e);
        }
    }
}
