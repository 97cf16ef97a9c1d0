/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * where the feedback server is and how long to wait for it. */
package com.baidu.feedback.sdk.android.network;

import com.baidu.netdisk.util.ApiUrls;

/**
 * Feedback server address (from the app's ApiUrls) and the connect/read timeouts in ms.
 */
public final class HttpConfig {

    private HttpConfig() {
    }

    public static final String CRM_SERVER_URI = ApiUrls.getFeedbackUrl();
    public static final int FB_CONNECTION_TIMEOUT = 15000;
    public static final int FB_READ_DATA_TIMEOUT = 30000;
}
