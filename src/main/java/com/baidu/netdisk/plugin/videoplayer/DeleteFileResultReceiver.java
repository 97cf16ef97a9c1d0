/*
 * Turns the result of a delete request for the file being played into actions on the player.
 * VideoPlayerActivity creates one instance with a Handler built alongside the activity and hands
 * it to FileSystemServiceHelper.deleteFilesAtRoot from sendRequestDelFile. Result code 1 posts
 * message 2, which is CMD_EXIT in the activity, and sends broadcast 1090; code 2 shows the
 * delete-failure toast; other codes are ignored.
 */
package com.baidu.netdisk.plugin.videoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

/**
 * process the result of the request deleting the played file.
 */
class DeleteFileResultReceiver extends ResultReceiver {
    final VideoPlayerActivity activity;

    DeleteFileResultReceiver(VideoPlayerActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        NetdiskLog.info("VideoPlayerActivity", "DelFile::onReceiveResult:::resultData:" + resultData
                + ":resultCode:" + resultCode);
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1:
                // mUIHandler is only set once initHandler runs; while it is null the exit message
                // is skipped, but the broadcast below is still sent.
                if (this.activity.mUIHandler != null) {
                    // exit the player
                    this.activity.mUIHandler.sendEmptyMessage(2);
                }
                HandlerBroadcaster.broadcastWithData(1090, 0, 0, null, null);
                break;
            case 2:
                ToastUtils.showToast(this.activity, R.string.file_delete_failed);
                break;
            default:
                break;
        }
    }
}
