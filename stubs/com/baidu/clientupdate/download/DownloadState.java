/* Stand-in for the Baidu client update SDK (com.baidu.clientupdate), which can't be had here:
 * the states of an apk download. */
package com.baidu.clientupdate.download;

/**
 * Life of one download: waiting to start, running, then finished or failed (or cancelled).
 */
public enum DownloadState {
    WAITING,
    DOWNLOADING,
    PAUSE,
    CANCEL,
    FINISH,
    FAILED
}
