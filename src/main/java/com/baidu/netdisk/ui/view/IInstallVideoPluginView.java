package com.baidu.netdisk.ui.view;

import android.app.Activity;

/**
 * Screen that installs or updates the video player plugin: it follows the plugin download's
 * progress, the start of the install and its outcome.
 */
public interface IInstallVideoPluginView extends IView {

    /** @param percent download progress, 0..100 */
    void onUpdateDownloadProgress(int percent);

    /** The downloaded plugin is being installed. */
    void onStartInstall();

    /** The plugin was downloaded and installed. */
    void onInstallSuccess();

    /** @param error the failure code of the download or install */
    void onInstallFailed(int error);

    /** @return the activity hosting the screen */
    Activity getActivity();
}
