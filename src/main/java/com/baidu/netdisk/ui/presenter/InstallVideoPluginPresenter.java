/*
 * Keeps what a pending video playback needs while the player plugin is installed: file paths,
 * whether to play after install, and the start position. installPlugin starts the plugin download,
 * and registerReceiver2 subscribes a PluginVideoReceiver on the local broadcast bus for progress,
 * install-start, success and failure actions, which it reports back to the view.
 * unregisterReceiver2 removes that same receiver instance, so it pairs with a prior registration.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.ui.view.IInstallVideoPluginView;
import com.baidu.netdisk.util.VideoPlayerPluginManager;

import java.util.ArrayList;

public class InstallVideoPluginPresenter {

    final ArrayList<String> filePaths;
    final boolean playAfterInstall;
    final int startPosition;
    IInstallVideoPluginView view;
    /**
     * One receiver per presenter, so register and unregister act on the same object.
     */
    private BroadcastReceiver receiver = new PluginVideoReceiver(this);

    public InstallVideoPluginPresenter(IInstallVideoPluginView view, ArrayList<String> filePaths,
                                       boolean playAfterInstall, int startPosition) {
        this.view = view;
        this.filePaths = filePaths;
        this.playAfterInstall = playAfterInstall;
        this.startPosition = startPosition;
    }

    public void installPlugin() {
        VideoPlayerPluginManager.getInstance().downloadPlugin(view.getContext(), true, false, null);
    }

    public void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        final String pkgName = view.getContext().getPackageName();
        // Each action is the package name plus a fixed suffix; PluginVideoReceiver builds the same
        // strings to match incoming intents.
        intentFilter.addAction(pkgName + ".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS");
        intentFilter.addAction(pkgName + ".ACTION_PLUGIN_VIDEO_START_INSTALL");
        intentFilter.addAction(pkgName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS");
        intentFilter.addAction(pkgName + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED");
        LocalBroadcastManager.getInstance(view.getContext()).
                registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver2() {
        LocalBroadcastManager.getInstance(view.getContext()).unregisterReceiver(receiver);
    }
}
