/*
 * Connects a video widget view to the plugin download. startDownload starts the download through
 * VideoPlayerPluginManager. A VideoDownloadReceiver registered with the local broadcast manager
 * forwards progress, success and failure back to the view. Registration happens in the
 * constructor, so callers must call unregisterReceivers when the view goes away to stop those
 * callbacks.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.ui.view.IVideoWidgetView;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.VideoPlayerPluginManager;

public class VideoWidgetPresenter {
    private Context context;

    /**
     * Package-visible so the receiver can reach the view.
     */
    IVideoWidgetView videoWidget;

    private VideoDownloadReceiver videoReceiver;

    public VideoWidgetPresenter(Context context, IVideoWidgetView view) {
        this.context = context;
        this.videoWidget = view;
        this.videoReceiver = new  VideoDownloadReceiver(this);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(videoReceiver,
                new IntentFilter(this.context.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS"));

        registerReceivers();
    }

    public void startDownload() {
        VideoPlayerPluginManager.getInstance().startDownload(context, false, false, null);
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        String packageName = context.getPackageName();
        filter.addAction(packageName + ".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS");
        filter.addAction(packageName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED");
        filter.addAction(packageName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS");

        // All three package-prefixed actions go to the same receiver instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(videoReceiver, filter);
        NetdiskLog.debug("VideoWidgetPresenter", "registerReceiver");
    }

    public void unregisterReceivers() {
        // LocalBroadcastManager drops every filter registered for this receiver, including the one
        // added in the constructor.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(videoReceiver);
    }

}
