/*
 * A Runnable wrapper that calls the activity's dismissOnlinePlayingPrompt on whichever handler or
 * thread runs it.
 */
package com.baidu.netdisk.plugin.videoplayer;

//简单的删除提示框
class DismissPromptRunnable implements Runnable {
    final VideoPlayerActivity activity;

    DismissPromptRunnable(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissOnlinePlayingPrompt();
    }
}
