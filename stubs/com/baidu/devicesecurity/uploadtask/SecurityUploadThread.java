/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the background thread that uploads find-me files (photos,
 * location reports). Without the service, each queued item is logged and dropped. */
package com.baidu.devicesecurity.uploadtask;

import android.content.Context;

/**
 * The same worker as {@link SecurityUploadCmdThread}, for files; started once by DSApplication.
 */
public class SecurityUploadThread extends SecurityUploadCmdThread {

    public SecurityUploadThread(Context context) {
        super(context, "SecurityUploadThread");
    }
}
