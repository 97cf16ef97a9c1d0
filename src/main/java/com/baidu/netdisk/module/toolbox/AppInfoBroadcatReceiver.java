/*
 * Reacts to package install and removal broadcasts for every package except this app. It logs the
 * package name, then passes it to AddAppRunnable or SetAppStateRunnable, which run on a new
 * minimum-priority thread instead of inside onReceive.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.util.NetdiskLog;

public class AppInfoBroadcatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // Strips the leading "package:" scheme, so "package:com.example" yields "com.example".
            String packageName = intent.getDataString()
                    .substring("package:".length());
            // Broadcasts about this app's own package are ignored.
            if (packageName.equals(context.getApplicationContext().getPackageName())) {
                return;
            }
            NetdiskLog.debug("AppInfoBroadcatReceiver", "get Receive app installed :" + packageName);
            Thread thread = new Thread(new AddAppRunnable(AppInfoBroadcatReceiver.this, context, packageName));
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Same extraction as for installs, but done by splitting on ':' and taking the segment
            // after the first colon.
            String packageName = intent.getDataString().split(":")[1];
            if (packageName.equals(context.getApplicationContext().getPackageName())) {
                return;
            }
            NetdiskLog.debug("AppInfoBroadcatReceiver", "get Receive app uninstalled :" + packageName);
            Thread thread = new Thread(new SetAppStateRunnable(AppInfoBroadcatReceiver.this, context, packageName));
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }

    }

}
