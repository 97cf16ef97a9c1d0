/* Stand-in for the Baidu client update SDK (com.baidu.clientupdate), which can't be had here:
 * one apk download, as carried by the SDK's progress and status broadcasts. */
package com.baidu.clientupdate.download;

import java.io.Serializable;

/**
 * One apk download: where it comes from, where it is saved, how far it got and its state.
 * ClientUpdater sends a copy with every STATUS_CHANGE broadcast under {@link #EXTRA_DOWNLOAD}.
 */
public class Download implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Broadcast sent while bytes arrive; carries {@link #EXTRA_PROGRESS} (0-100). */
    public static final String ACTION_PROGRESS_CHANGE = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    /** Broadcast sent when the state changes; carries {@link #EXTRA_DOWNLOAD}. */
    public static final String ACTION_STATUS_CHANGE = "com.baidu.clientupdate.download.STATUS_CHANGE";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_DOWNLOAD = "download";

    private final String mUrl;
    private final String mSavedPath;
    private long mCurrentLength;
    private long mTotalLength = -1L;
    private DownloadState mState = DownloadState.WAITING;
    private String mFailReason;

    public Download(String url, String savedPath) {
        mUrl = url;
        mSavedPath = savedPath;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Full path of the apk file on the device. */
    public String getSavedPath() {
        return mSavedPath;
    }

    public DownloadState getState() {
        return mState;
    }

    public void setState(DownloadState state) {
        mState = state;
    }

    public long getCurrentLength() {
        return mCurrentLength;
    }

    public void setCurrentLength(long length) {
        mCurrentLength = length;
    }

    /** -1 while the server has not said how long the file is. */
    public long getTotalLength() {
        return mTotalLength;
    }

    public void setTotalLength(long length) {
        mTotalLength = length;
    }

    /** Percent done, 0 while the total length is unknown. */
    public int getProgress() {
        if (mTotalLength <= 0) {
            return 0;
        }
        return (int) (mCurrentLength * 100L / mTotalLength);
    }

    public String getFailReason() {
        return mFailReason;
    }

    public void setFailReason(String reason) {
        mFailReason = reason;
    }
}
