/*
 * Handles the reply to the meta request that initVideoFileWrapper sends for a cloud file, and
 * stores the resulting download URL on the activity's PlaybackInfo. With code 1, the first entry
 * of the EXTRA_RESULT string list becomes the URL. With code 2, a toast names the failure, but
 * only for a file that is not local. After every code the URL is stored, even when it is null, and
 * message 9 (CMD_GET_DLINK_FINISHED in the activity) is posted so the activity can carry on.
 */
package com.baidu.netdisk.plugin.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

class GetVideoPlayUrlResultReceiver extends ResultReceiver {
    final VideoPlayerActivity activity;
    private Context context;

    public GetVideoPlayUrlResultReceiver(VideoPlayerActivity activity, Context context, Handler handler) {
        super(handler);
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        String retUrl = null;
        super.onReceiveResult(resultCode, resultData);
        // Hides the loading view that initVideoFileWrapper showed before it sent the request; this
        // happens for every result code.
        this.activity.mVideoPlayerPanelView.hideProgressView();
        NetdiskLog.debug("VideoPlayerActivity", "GetVideoPlayUrlResultReceiver-onReceiveResult--resultCode=" + resultCode);
        switch (resultCode) {
            case 1: {
                ArrayList<String> playlist = new ArrayList<String>();
                // The empty list built above is replaced at once; if the key is missing, playlist
                // is null and retUrl stays null.
                playlist = resultData.getStringArrayList("com.baidu.netdisk.EXTRA_RESULT");
                if (playlist != null && playlist.size() > 0) {
                    retUrl = playlist.get(0);
                }
                break;
            }
            case 2:
                if (!this.activity.videoFileWrapper.isLocalFile()) {
                    if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                        ToastUtils.showToast(this.context, R.string.network_exception_message);
                    } else if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                        ToastUtils.showToast(this.context, R.string.get_dlink_failed);
                    } else {
                        ToastUtils.showToast(this.context, R.string.get_dlink_failed);
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every code, so a failure or an unknown code overwrites any earlier download URL
        // with null.
        this.activity.videoFileWrapper.setDownloadUrl(retUrl);
        if (this.activity.mUIHandler != null) {
            // download link request finished
            this.activity.mUIHandler.sendEmptyMessage(9);
        }
    }
}
