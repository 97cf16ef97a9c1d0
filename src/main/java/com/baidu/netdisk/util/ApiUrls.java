package com.baidu.netdisk.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Server addresses and product constants of the client. Each host comes from the debug settings
 * file read by {@link DebugDomainConfig} (keys pan_domain, pcs_domain, pcs_download_domain,
 * passport_domain, report_domain, log_config_domain, logctl_domain, xcloud_photo, xcloud_lock)
 * when that file sets it, else the service's own host. A setting may be a bare host
 * ("pcs.example.org", taken as https) or a base address with scheme and port
 * ("http://127.0.0.1:8080"). Addresses with %s are templates for String.format.
 */
public final class ApiUrls {

    private static final String DEFAULT_PAN_HOST = "https://pan.baidu.com";

    private static final String DEFAULT_PCS_HOST = "https://pcs.baidu.com";

    private static final String DEFAULT_PCS_UPLOAD_HOST = "https://c.pcs.baidu.com";

    private static final String DEFAULT_PCS_DOWNLOAD_HOST = "https://d.pcs.baidu.com";

    private static final String DEFAULT_PASSPORT_HOST = "https://passport.baidu.com";

    private static final String DEFAULT_REPORT_HOST = "https://update.pan.baidu.com";

    private static final String DEFAULT_PASSPORT_TPL = "netdisk";

    /** Product name sent with requests and statistics. */
    private static final String PRODUCT_NAME = "netdisk";

    /** Client type of the Android client, as sent in the clienttype parameter. */
    private static final String CLIENT_TYPE = "1";

    /** Application key; the real one is set at build time, none is shipped. */
    private static final String APP_KEY = "YOUR_APP_KEY";

    /** Limit flags of this build: 0 means no limits. */
    private static final int LIMIT_VALUE = 0;

    private ApiUrls() {
    }

    // ------------------------------------------------------------------ hosts

    /**
     * @param configured the value of the settings file, or null
     * @param defaultHost the service's own base address
     * @return the base address (scheme, host and port, no trailing slash)
     */
    static String host(String configured, String defaultHost) {
        if (TextUtils.isEmpty(configured)) {
            return defaultHost;
        }
        String value = configured.trim();
        if (value.indexOf("://") < 0) {
            value = "https://" + value;
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    private static DebugDomainConfig config() {
        return DebugDomainConfig.getInstance();
    }

    /** @return base address of the netdisk (pan) API */
    public static String getPanHost() {
        return host(config().getPanDomain(), DEFAULT_PAN_HOST);
    }

    /** @return base address of the personal cloud storage (PCS) API */
    public static String getPcsHost() {
        return host(config().getPcsDomain(), DEFAULT_PCS_HOST);
    }

    /** @return base address that uploads go to */
    public static String getPcsUploadHost() {
        return host(config().getPcsDomain(), DEFAULT_PCS_UPLOAD_HOST);
    }

    /** @return base address that downloads come from */
    public static String getPcsDownloadHost() {
        String download = config().getPcsDownloadDomain();
        if (TextUtils.isEmpty(download)) {
            download = config().getPcsDomain();
        }
        return host(download, DEFAULT_PCS_DOWNLOAD_HOST);
    }

    /** @return base address of the sign-in (passport) service */
    public static String getPassportHost() {
        return host(config().getPassportDomain(), DEFAULT_PASSPORT_HOST);
    }

    /** @return base address that statistics and update checks go to */
    public static String getReportHost() {
        return host(config().getReportDomain(), DEFAULT_REPORT_HOST);
    }

    /** @return base address of the log configuration service */
    public static String getLogConfigHost() {
        return host(config().getLogConfigDomain(), getPanHost());
    }

    /** @return base address of the log upload control service */
    public static String getLogCtlHost() {
        return host(config().getLogCtlDomain(), getPanHost());
    }

    /** @return the passport template name of this product */
    public static String getPassportTpl() {
        String tpl = config().getPassportTpl();
        return TextUtils.isEmpty(tpl) ? DEFAULT_PASSPORT_TPL : tpl.trim();
    }

    // ------------------------------------------------------------------ product constants

    public static String getProductName() {
        return PRODUCT_NAME;
    }

    public static String getClientType() {
        return CLIENT_TYPE;
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static int getLimitValue() {
        return LIMIT_VALUE;
    }

    // ------------------------------------------------------------------ netdisk API

    /** @return the base of the netdisk API; request paths such as "list" are appended */
    public static String getPanApiUrl() {
        return getPanHost() + "/api/";
    }

    /**
     * @return the device parameter appended as it is to every netdisk API address, starting with
     *         "&" (empty when the device id can't be had)
     */
    public static String getCuidParam() {
        String cuid;
        try {
            cuid = DeviceInfo.getDeviceId();
        } catch (RuntimeException e) {
            // The telephony service may refuse the device id (missing permission).
            cuid = null;
        }
        if (TextUtils.isEmpty(cuid)) {
            return "";
        }
        return "&cuid=" + Uri.encode(cuid);
    }

    /** @return the base of the share API; request paths such as "set" are appended */
    public static String getShareApiUrl() {
        return getPanHost() + "/share/";
    }

    /** @return address of the offline download (rest task) service; the method is a parameter */
    public static String getRestTaskUrl() {
        return getPanHost() + "/rest/2.0/services/cloud_dl";
    }

    /** @return address that names the upload hosts to use */
    public static String getLocateUploadUrl() {
        return getPcsHost() + "/rest/2.0/pcs/file?method=locateupload";
    }

    /** @return address of the client log configuration */
    public static String getLogConfigUrl() {
        return getLogConfigHost() + "/api/logconfig";
    }

    /** @return address the client log files are posted to */
    public static String getLogUploadUrl() {
        return getLogCtlHost() + "/api/logupload";
    }

    /** @return address that saves one user setting (item_key, item_value) */
    public static String getUserConfSetUrl() {
        return getPanHost() + "/api/userconf?method=set";
    }

    /** @return address that reads one user setting (item_key) */
    public static String getUserConfGetUrl() {
        return getPanHost() + "/api/userconf?method=get";
    }

    /** @return template of the storage expansion page; %s is the BDUSS */
    public static String getExpansionUrl() {
        return getPanHost() + "/wap/expansion?bduss=%s";
    }

    /** @return a small static resource fetched to check that the network reaches the service */
    public static String getThirdPartyIconUrl() {
        return getPanHost() + "/res/static/images/favicon.ico";
    }

    // ------------------------------------------------------------------ PCS

    /** @return template of a file download; %s are the method and the encoded path */
    public static String getDownloadUrl() {
        return getPcsDownloadHost() + "/rest/2.0/pcs/file?method=%s&path=%s";
    }

    /**
     * @return template of a block upload; %s are the encoded remote path and the encoded block
     *         name
     */
    public static String getUploadUrl() {
        return getPcsUploadHost() + "/rest/2.0/pcs/file?method=upload&type=tmpfile&path=%s&filename=%s";
    }

    /**
     * @return template of a thumbnail made by the server; %s is the encoded path, %d the width and
     *         %d the height
     */
    public static String getThumbnailUrl() {
        return getPcsHost() + "/rest/2.0/pcs/thumbnail?method=generate&path=%s&quality=100&width=%d&height=%d";
    }

    /**
     * @return template of a video stream; %s are the name and value of the credential, the stream
     *         type and the encoded path
     */
    public static String getStreamingUrl() {
        return getPcsHost() + "/rest/2.0/pcs/file?method=streaming&%s=%s&type=%s&path=%s";
    }

    /**
     * @return template of the album-backup file lock; %s are the action, gid, encoded path, lock
     *         type and app id
     */
    public static String getLockUrl() {
        return template(config().getXcloudLock(),
                "/rest/2.0/xcloud/lock?method=%s&gid=%s&path=%s&type=%s&app_id=%s");
    }

    /**
     * @return template of the album-backup photo list; %s are the method, gid, encoded start and
     *         end time and app id
     */
    public static String getPhotoUrl() {
        return template(config().getXcloudPhoto(),
                "/rest/2.0/xcloud/photo?method=%s&gid=%s&start_time=%s&end_time=%s&app_id=%s");
    }

    /**
     * A setting holding %s is the whole template; any other setting is the base address.
     */
    private static String template(String configured, String pathAndQuery) {
        if (!TextUtils.isEmpty(configured) && configured.indexOf("%s") >= 0) {
            return configured.trim();
        }
        return host(configured, getPcsHost()) + pathAndQuery;
    }

    // ------------------------------------------------------------------ passport

    /** @return template of the third-party sign-in page; %s is the platform number */
    public static String getLoginUrl() {
        // The encoded parts may hold "%", which String.format must take literally.
        return getPassportHost() + "/phoenix/account/startlogin?type=%s&tpl="
                + Uri.encode(getPassportTpl()).replace("%", "%%") + "&act=implicit&display=native&u="
                + Uri.encode(getAuthCallbackUrl()).replace("%", "%%");
    }

    /** @return the page the third-party sign-in returns to */
    public static String getAuthCallbackUrl() {
        return getPassportHost() + "/phoenix/account/afterauth";
    }

    // ------------------------------------------------------------------ reports

    /** @return address the statistics files are posted to */
    public static String getStatisticsUrl() {
        return getReportHost() + "/statistics?clienttype=" + CLIENT_TYPE;
    }

    /** @return address of the client update check */
    public static String getClientUpdateUrl() {
        return getReportHost() + "/checkupdate";
    }

    /** @return address the feedback form posts its requests to */
    public static String getFeedbackUrl() {
        return getReportHost() + "/feedback";
    }
}
