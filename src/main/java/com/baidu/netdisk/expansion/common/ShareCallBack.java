package com.baidu.netdisk.expansion.common;

/**
 * Told the outcome of {@link ShareLinkGeter#fetchShareLink(String, ShareCallBack)}, on the thread
 * that asked for the link.
 */
public interface ShareCallBack {

    /**
     * @param path the shared path in the user's cloud disk
     * @param link the public short link of the share
     */
    void onGetLinkSuccess(String path, String link);

    /**
     * No link could be made; the user has already been told by a toast.
     */
    void onGetLinkFailed();
}
