/*
 * Builds and sends the album-backup requests: get and set a user setting, acquire, refresh or
 * release a backup lock, and fetch the MD5 list of backed-up files. Each GET passes through
 * buildBasicUrl, which appends device, client type, channel, version and a fresh log id ahead of
 * any caller parameters. The base Api class then adds the token as a query parameter or a cookie.
 * Each public method creates a NetworkTask typed to its parser's result and returns whatever that
 * parser produces. Network, TLS, JSON and remote errors propagate to the caller.
 */
package com.baidu.netdisk.io;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.netdisk.backup.albumbackup.model.BackupMD5Bean;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.backup.Md5ListParser;
import com.baidu.netdisk.io.parser.backup.OperateLockParser;
import com.baidu.netdisk.io.parser.userconf.UserConfGetParser;
import com.baidu.netdisk.io.parser.userconf.UserConfSetParser;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.Base64Encoder;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.SettingUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 相册备份模块网络数据管理类
 *
 */
public class AlbumBackupApi extends Api {
    private static final String TAG = "NetdiskApi";

    /**
     * The bduss value becomes the base class TOKEN, which authenticates every request built here.
     */
    public AlbumBackupApi(String bduss) {
        super(bduss);
    }

    /**
     * Extends the URL with the basic parameters first, then lets Api.buildGetRequest add
     * authentication on top.
     */
    private HttpUriRequest buildGetRequest(String url, List<NameValuePair> params) {
        String newUrl = buildBasicUrl(url, params);
        return super.buildGetRequest(newUrl);
    }

    private String buildBasicUrl(String url, List<NameValuePair> params) {
        // 添加一些基本参数
        List<NameValuePair> nvps = new ArrayList<NameValuePair>((params == null ? 0 : params.size()) + 5);
        nvps.add(new BasicNameValuePair("devuid", AppConfig.accountName));
        nvps.add(new BasicNameValuePair("clienttype", "1"));
        String channel = "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_bd-netdisk_" + AppConfig.versionCode;
        if (!TextUtils.isEmpty(channel)) {
            nvps.add(new BasicNameValuePair("channel", channel));
        }
        nvps.add(new BasicNameValuePair("version", AppConfig.appVersion));
        // A new request id is generated and Base64-encoded on every call, so two requests built
        // from the same inputs still get different URLs.
        nvps.add(new BasicNameValuePair("logid", Base64Encoder.encode(SettingUtils.generateRequestId())));

        // 添加额外的参数列表
        if (params != null) {
            // Caller parameters are appended after the basic ones rather than replacing them, so a
            // caller-supplied name such as "version" appears twice in the query.
            nvps.addAll(params);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(url.contains("?") ? "&" : "?");
        sb.append(URLEncodedUtils.format(nvps, "UTF-8"));
        String newUrl = sb.toString();

        return newUrl;
    }

    /**
     * Overriding the one-argument form routes every plain GET in this class, including the lock
     * and MD5 requests, through buildBasicUrl before base authentication.
     */
    @Override
    protected HttpUriRequest buildGetRequest(String url) {
        return buildGetRequest(url, null);
    }

    /**
     * 保存用户配置项到服务器
     *
     * @param key   用户配置项key
     * @param value 用户配置项value
     * @return boolean 设置结果
     */
    public boolean setUserConf(String key, String value) throws IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, RemoteException {
        String url = ApiUrls.getUserConfSetUrl();
        // item_key is sent twice, in the query string through buildBasicUrl and in the form body,
        // while item_value goes only in the body.
        ArrayList<NameValuePair> params_body = new ArrayList<NameValuePair>(2);
        ArrayList<NameValuePair> params_get = new ArrayList<NameValuePair>(1);
        params_body.add(new BasicNameValuePair("item_key", key));
        params_get.add(new BasicNameValuePair("item_key", key));
        params_body.add(new BasicNameValuePair("item_value", value));
        NetworkTask<Boolean> networkTask = new NetworkTask<Boolean>();
        // Api.buildPostRequest appends the token or sets the cookie on a URL that already carries
        // the basic parameters.
        return networkTask.send(buildPostRequest(buildBasicUrl(url, params_get), params_body), new UserConfSetParser());
    }

    /**
     * 获取服务器上用户配置项
     *
     * @param key 要在服务器上查找的key
     * @return boolean 获取结果
     */
    public boolean getUserConf(String key, String df_value, ContentResolver contentResolver, String userUk) throws IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, RemoteException {
        String url = ApiUrls.getUserConfGetUrl();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("item_key", key));
        NetworkTask<Boolean> networkTask = new NetworkTask<Boolean>();
        // The content resolver, user id string and fallback value are handed to UserConfGetParser,
        // and the returned boolean is whatever that parser yields.
        return networkTask.send(buildGetRequest(url, params), new UserConfGetParser(contentResolver, userUk, df_value));
    }

    /**
     * 锁定文件
     *
     * @param gid  gid
     * @param path 文件路径
     * @return boolean true成功 false失败
     */
    public boolean getLock(String gid, String path) throws IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, RemoteException {
        // The lock URL format is filled in order with the method name, the gid, the path, the
        // literal "backup" and the app id. Only the path is Uri.encode'd, so its slashes and
        // spaces are percent-encoded, while gid is inserted as given.
        String url = String.format(ApiUrls.getLockUrl(), "getLock", gid, Uri.encode(path),
                "backup", "YOUR_APP_ID");
        NetdiskLog.c("NetdiskApi", "getLock");
        NetworkTask<Boolean> networkTask = new NetworkTask<Boolean>();
        return networkTask.send(buildGetRequest(url), new OperateLockParser());
    }

    /**
     * 刷新文件锁
     *
     * @param gid  gid
     * @param path 文件路径
     * @return boolean true成功 false失败
     */
    public boolean refreshLock(String gid, String path) throws IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, RemoteException {
        // Same URL shape as getLock; only the method name differs.
        String url = String.format(ApiUrls.getLockUrl(), "refreshLock", gid, Uri.encode(path),
                "backup", "YOUR_APP_ID");
        NetworkTask<Boolean> networkTask = new NetworkTask<Boolean>();
        return networkTask.send(buildGetRequest(url), new OperateLockParser());
    }

    /**
     * 释放文件
     *
     * @param gid  gid
     * @param path 文件路径
     * @return boolean true成功 false失败
     */
    public boolean releaseLock(String gid, String path) throws IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, RemoteException {
        // Same URL shape as getLock, with the method name "releaseLock".
        String url = String.format(ApiUrls.getLockUrl(), "releaseLock", gid, Uri.encode(path),
                "backup", "YOUR_APP_ID");
        NetworkTask<Boolean> networkTask = new NetworkTask<Boolean>();
        return networkTask.send(buildGetRequest(url), new OperateLockParser());
    }

    /**
     * 获取已备份文件的md5列表
     */
    public BackupMD5Bean getMd5List(String gid, String startTime, String endTime, ContentResolver cr) throws IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, RemoteException {
        // The photo URL format gets "md5diff", the gid, the start and end times (each
        // Uri.encode'd) and the app id, and the parser additionally receives TOKEN.
        String url = String.format(ApiUrls.getPhotoUrl(), "md5diff", gid,
                Uri.encode(startTime), Uri.encode(endTime), "YOUR_APP_ID");
        NetworkTask<BackupMD5Bean> networkTask = new NetworkTask<BackupMD5Bean>();
        return networkTask.send(buildGetRequest(url), new Md5ListParser(cr, TOKEN));
    }
}
