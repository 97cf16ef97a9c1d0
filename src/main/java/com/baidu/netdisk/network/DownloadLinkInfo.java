package com.baidu.netdisk.network;

/**
 * One entry of a download list answer: the file's md5 and two download links, the preferred one
 * (url8/url9/url10) and the fallback (url1/url2/url3).
 */
public class DownloadLinkInfo {

    public String md5;

    public String url;

    public String backupUrl;

    public DownloadLinkInfo(String md5, String url, String backupUrl) {
        this.md5 = md5;
        this.url = url;
        this.backupUrl = backupUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    @Override
    public String toString() {
        return "{'md5':" + md5 + ", 'url':" + url + ", 'backup_url':" + backupUrl + "}";
    }
}
