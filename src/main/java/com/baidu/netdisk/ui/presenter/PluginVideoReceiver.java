/*
 * Turns plugin broadcasts into calls on the presenter's view. Each action is matched as the
 * package name plus a fixed suffix, the same strings InstallVideoPluginPresenter registers.
 * Progress and failure read an int extra that defaults to 0; success opens VideoPlayerActivity
 * with the presenter's stored paths, play flag and start position, then finishes the current
 * activity.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity;
import com.baidu.netdisk.util.NetdiskLog;

class PluginVideoReceiver extends BroadcastReceiver {

    final InstallVideoPluginPresenter presenter;

    PluginVideoReceiver(InstallVideoPluginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetdiskLog.debug("InstallVideoPlayerPresenter", "action:" + action);
        // The prefix comes from the receiving context, matching how the filter was built at
        // registration.
        final String pkgName = context.getPackageName();

        if ((pkgName + ".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS").equals(action)) {
            final int progress =
                    intent.getIntExtra("EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS", 0);
            presenter.view.onUpdateDownloadProgress(progress);
        } else if ((pkgName + ".ACTION_PLUGIN_VIDEO_START_INSTALL").equals(action)) {
            presenter.view.onStartInstall();
        } else if ((pkgName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS").equals(action)) {
            presenter.view.onInstallSuccess();
            // The player is started before finish, so the install screen is replaced and not
            // returned to.
            VideoPlayerActivity.startVideoPlayerActivity(presenter.view.getActivity(),
                    presenter.filePaths, null, presenter.playAfterInstall, presenter.startPosition);
            presenter.view.getActivity().finish();
        } else if ((pkgName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED").equals(action)) {
            // A missing extra is reported as error code 0.
            final int errorCode = intent.getIntExtra("EXTRA_PLUGIN_VIDEO_ERROR", 0);
            presenter.view.onInstallFailed(errorCode);
        }
    }
}
