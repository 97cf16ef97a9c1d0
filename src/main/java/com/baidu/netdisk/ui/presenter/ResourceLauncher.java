/*
 * Starts a hot resource list refresh through the service helper. Results go to a
 * HotResourcesResultReceiver bound to this launcher, on a Handler for the calling thread's looper.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Context;
import android.os.Handler;

import com.baidu.netdisk.service.FileSystemServiceHelper;

public class ResourceLauncher {

    private Context context;

    int count;

    public ResourceLauncher(Context context) {
        this.context = context;
    }

    public void launch() {
        FileSystemServiceHelper.updateHotResourceList(context, new HotResourcesResultReceiver(this, new Handler()));
    }
}
