package com.baidu.netdisk.plugin.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the clock in the player's title bar current: on each ACTION_TIME_TICK (once a minute) the
 * activity redraws its time view.
 */
class TimeTickReceiver extends BroadcastReceiver {

    final VideoPlayerActivity activity;

    TimeTickReceiver(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            activity.setTitleBarTimeView();
        }
    }
}
