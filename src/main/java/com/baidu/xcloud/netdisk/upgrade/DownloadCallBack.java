package com.baidu.xcloud.netdisk.upgrade;

import com.baidu.clientupdate.download.Download;

/**
 * Hears the update SDK's download broadcasts once registered through
 * {@link UpgradeDelegate#registerDownloadReceiver}: {@code a(int)} gets the progress in percent,
 * {@code a(Download)} each change of the download's state.
 */
public interface DownloadCallBack {

    /** Download progress, 0 to 100. */
    void a(int progress);

    /** The download changed state (see {@link Download#getState()}). */
    void a(Download download);
}
