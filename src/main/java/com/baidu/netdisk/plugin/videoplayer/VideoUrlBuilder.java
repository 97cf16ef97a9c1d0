/*
 * Builds the streaming URL for a netdisk video. It picks an M3U8 resolution from the screen width
 * and fills the streaming URL template with the auth method, the credential, the resolution and
 * the encoded file path.
 */
package com.baidu.netdisk.plugin.videoplayer;

import android.net.Uri;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.AppConfig;

import java.util.Properties;

public class VideoUrlBuilder {

    protected static final String SHARED_PREFS_DIR;
    static { SHARED_PREFS_DIR = "/data/data/" + AppConfig.packageName + "/shared_prefs/";}
    protected static Properties properties = new Properties();
    static int REQUEST_CODE_A = 1072;
    static int REQUEST_CODE_B = 1073;
    static int REQUEST_CODE_C = 1074;
    static int REQUEST_CODE_D = 1075;
 
    //拼装播放地址，视频分辨率以屏幕宽度为依据
    public static String buildPlayUrl(String reportId, int mWidthPixels, String filePath) {
        String reportSelector;
        // Width 400 gives 240. Widths from 480 to 719 give 360, for example 600. Widths of 720 or
        // more give 480.
        if (mWidthPixels < 480) {
            reportSelector = "M3U8_AUTO_240";
        } else if (mWidthPixels < 720) {
            reportSelector = "M3U8_AUTO_360";
        } else {
            reportSelector = "M3U8_AUTO_480";
        }
        // With BDUSS auth, reportId is inserted as is. Otherwise it is URI-encoded as an
        // access_token. The file path is encoded in both cases.
        return AccountUtils.AuthType.BDUSS == AccountUtils.authType
                ? String.format(ApiUrls.getStreamingUrl(), "BDUSS", reportId, reportSelector, Uri.encode(filePath))
                : String.format(ApiUrls.getStreamingUrl(), "access_token", Uri.encode(reportId), reportSelector,
                        Uri.encode(filePath));
    }

}
