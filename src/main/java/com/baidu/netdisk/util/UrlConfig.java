package com.baidu.netdisk.util;

/**
 * Addresses of the web pages the client opens in its WebViews, built on the netdisk host of
 * {@link ApiUrls} (so a debug host setting moves them too).
 */
public final class UrlConfig {

    private UrlConfig() {
    }

    /**
     * @return template of the free-quota task page; %s is the user name, as String.format fills
     *         it in
     */
    public static String getQuotaTaskUrl() {
        return ApiUrls.getPanHost() + "/wap/quota/task?username=%s";
    }
}
