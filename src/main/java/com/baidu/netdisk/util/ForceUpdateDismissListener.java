/*
 * When the client-update dialog is dismissed, calls ActivityStackHelper.finishAll if the update is
 * marked forced, that is, if mIsForceUpdate parses to 1. A non-numeric value makes Integer.valueOf
 * throw NumberFormatException.
 */
package com.baidu.netdisk.util;

import android.content.DialogInterface;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.netdisk.NetDiskApplication;

class ForceUpdateDismissListener implements DialogInterface.OnDismissListener {
    final VideoPlayerPluginManager helper;
    final ClientUpdateInfo info;

    ForceUpdateDismissListener(VideoPlayerPluginManager helper, ClientUpdateInfo info) {
        this.helper = helper;
        this.info = info;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (Integer.valueOf(this.info.mIsForceUpdate) == 1) {
            ActivityStackHelper.finishAll(NetDiskApplication.getInstance());
        }
    }
}
