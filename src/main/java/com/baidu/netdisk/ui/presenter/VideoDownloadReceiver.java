/*
 * Maps the video plugin download broadcasts, whose actions are prefixed with the app package name,
 * onto the presenter's widget. Success and failure both reset the download button, and a progress
 * update passes the reported value to the widget. Broadcasts are ignored while the presenter or
 * its widget is null.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.util.NetdiskLog;

class VideoDownloadReceiver extends BroadcastReceiver {
    VideoWidgetPresenter presenter;

    public  VideoDownloadReceiver(VideoWidgetPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();

        String action = intent.getAction();
        // Checked before matching any action, so no widget call is made without a view.
        if(null == presenter || null == presenter.videoWidget) {
            return;
        }

        if((packageName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS").equals(action)) {
            presenter.videoWidget.reSetDownLoadButton();
        } else if((packageName + ".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS").equals(action)) {
            // Defaults to 0 when the extra is absent.
            int progress = intent.getIntExtra("EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS", 0);
            NetdiskLog.debug("VideoWidgetPresenter","progress::" + progress);
            presenter.videoWidget.reSetDownLoadProgress(progress);
        } else if((packageName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED").equals(action)) {
            intent.getIntExtra("EXTRA_PLUGIN_VIDEO_ERROR", 0);
            presenter.videoWidget.reSetDownLoadButton();
        }
    }
}
