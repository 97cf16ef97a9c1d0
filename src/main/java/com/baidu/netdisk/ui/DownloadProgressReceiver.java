/*
 * Drives a download progress dialog from broadcasts. Each action name is the app's package name
 * plus a fixed suffix. Depending on the action, the receiver updates the percent text, switches to
 * an installing title, starts a loader or closes the activity.
 */
package com.baidu.netdisk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class DownloadProgressReceiver extends BroadcastReceiver{
    final DownloadProgressDialogActivity activity;
    
    DownloadProgressReceiver(DownloadProgressDialogActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetdiskLog.debug("DownloadProgressDialogActivity", "action:" + action);

        // Actions are matched with this package prefix, so an action with another prefix matches
        // no branch.
        String packageName = activity.getPackageName();

        if ((packageName + ".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS")
                .equals(action)) {

            // A missing extra shows as 0%.
            activity.mContentTextView.setText(intent.getIntExtra(
                    "EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS", 0)
                    + "%");

        } else if ((packageName + ".ACTION_PLUGIN_VIDEO_START_INSTALL")
                .equals(action)) {

            activity.mTitleTextView.setText(R.string.video_plugin_installing_tip);
            activity.mContentTextView.setVisibility(View.GONE);

        } else if ((packageName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS")
                .equals(action)) {

            // With no uri there is nothing to load, so the dialog closes. Otherwise loader 0
            // starts with the activity as its callbacks.
            if (activity.mUri == null) {
                activity.finish();
            } else {
                activity.getSupportLoaderManager().initLoader(0, null, activity);
            }
        } else if ((packageName + ".ACTION_PLUGIN_VIDEO_CLOSE")
                .equals(action)) {
            activity.finish();
        }

    }

};
