/*
 * Runs the video player activity's UI work by message code: 1 refreshes progress, 2 quits, 3
 * starts playback, 4 to 6 show, hide and update the loading view, 7 completes, 8 recovers from a
 * playback error, 9 prepares playback and 10 updates the title-bar time. The activity is held
 * weakly, so messages that arrive after it has been collected are dropped. Codes 2 and 8 both
 * remove pending code-1 messages so that progress refreshes stop.
 */
package com.baidu.netdisk.plugin.videoplayer;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.netdisk.plugin.videoplayer.widget.VideoPlayerPanelView;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;

// Dispatches UI messages to the player activity, which is held weakly
class PlayerHandler extends Handler {
    private WeakReference<VideoPlayerActivity> activityRef;
        
    public PlayerHandler(VideoPlayerActivity activity){
        activityRef= new WeakReference<VideoPlayerActivity>(activity);
    }
 
    @Override
    public void handleMessage(Message msg) {
        VideoPlayerActivity theActivity=activityRef.get();
        if (theActivity==null) {
            return;
        }
        switch (msg.what) {
        case 1:
            theActivity.refreshUIProgress();
            break;
        case 2:
            if (theActivity.mUIHandler != null){
                theActivity.mUIHandler.removeMessages(1);
            }
            // Only a live player is released and nulled, so a repeated code 2 skips the release
            // and the notify and just finishes again.
            if (theActivity.mMediaPlayer != null){
                theActivity.mMediaPlayer.release();
                theActivity.mMediaPlayer = null;
                // Under the SYNC_QUIT lock, notify wakes one waiting thread, if any. mQuitFlag is
                // set inside the same lock, so that waiter, once it gets the lock, sees true.
                synchronized (VideoPlayerActivity.SYNC_QUIT){
                    VideoPlayerActivity.SYNC_QUIT.notify();
                    theActivity.mQuitFlag = true;
                }
            }
            theActivity.finish();
            break;
        case 3:
            theActivity.startPlayback();
            break;
        case 4:
            theActivity.mVideoPlayerPanelView.showProgressView();
            break;
        case 5:
            theActivity.mVideoPlayerPanelView.hideProgressView();
            break;
        case 6:
            theActivity.mVideoPlayerPanelView.updateLoadingPersent(msg.arg1);
            break;
        case 7:
            theActivity.playComplete();
            break;
        case 8:
            theActivity.setBtnStatus(true);
            ConnectivityChecker connectivityChecker = new ConnectivityChecker(
                    theActivity.getApplicationContext());
            // A working network or a completed video points to a playback fault and gets the
            // generic error text. The network message is used only when the network is down and
            // the video has not completed.
            if (connectivityChecker.isNetworkAvailable() || theActivity.videoFileWrapper.isCompleted()) {
                theActivity.outputToast(theActivity.getResources().getString(
                        R.string.video_play_error));
            } else {
                theActivity.outputToast(theActivity.getResources().getString(
                        R.string.network_exception_message));
                // For an online-mode call whose file is neither on air nor saved, prompt 1 is
                // shown and promptRunnable is posted to run after 5000 ms.
                if (theActivity.mCalledMode == VideoPlayerActivity.CALLED_ONLINE
                        && !theActivity.mIsFileOnAir && !theActivity.mIsFileSaved) {
                    theActivity.showOnlinePlayingPrompt(1);
                    theActivity.mUIHandler.postDelayed(theActivity.promptRunnable,
                            5000L);
                }
            }
            // Cleanup: stop progress refreshes, detach the activity as surface callback, reset the
            // player and show the play button. isCompletion then marks playback as ended.
            if (theActivity.mUIHandler != null){
                theActivity.mUIHandler.removeMessages(1);
            }
            if ((theActivity.mMediaSurface != null && theActivity.mMediaSurface.getHolder() != null)) {
                theActivity.mMediaSurface.getHolder().removeCallback(theActivity);
            }
            if (theActivity.mMediaPlayer != null){
                theActivity.mMediaPlayer.reset();
            }
            if (theActivity.mVideoPlayerPanelView != null) {
                theActivity.mVideoPlayerPanelView.changePlayButtonState(true);
                theActivity.mVideoPlayerPanelView.hideProgressView();
            }
            theActivity.isCompletion = true;
            break;
        case 9:
            // While currentMode is still -1, low quality is picked first. An empty videoPlayPath
            // leaves preparation undone.
            if (theActivity.currentMode==-1) {
                theActivity.setPlayMode(VideoPlayerPanelView.QUALITY_TYPE_LOW);
            }
            if (!TextUtils.isEmpty(theActivity.videoPlayPath)) {
                theActivity.preparePlay();
            }
            break;
        case 10:
            theActivity.setTitleBarTimeView();
            break;
        default:
            break;
        }
    }        
}
