package com.baidu.netdisk.ui.view;

/**
 * The video player widget's download view: its button follows whether the player plugin is
 * installed or can be updated, and its progress bar follows the plugin download.
 */
public interface IVideoWidgetView {

    /** Recomputes the button from the plugin's install and version state. */
    void reSetDownLoadButton();

    /** @param progress download progress, 0..100; 0 or more shows the progress bar */
    void reSetDownLoadProgress(int progress);
}
