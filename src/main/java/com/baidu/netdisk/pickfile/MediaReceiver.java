package com.baidu.netdisk.pickfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the media mount, unmount and eject broadcasts on to {@link BucketExploreActivity}, which
 * registers it while it is started.
 */
class MediaReceiver extends BroadcastReceiver {

    final BucketExploreActivity activity;

    MediaReceiver(BucketExploreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        activity.onReceiveMediaBroadcast(intent);
    }
}
