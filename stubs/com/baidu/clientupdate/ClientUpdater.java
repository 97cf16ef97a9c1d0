/* Stand-in for the Baidu client update SDK (com.baidu.clientupdate), which can't be had here:
 * checks for a newer client by HTTP GET to the update address from ApiUrls and downloads the apk
 * that the answer names, reporting progress and state by broadcast. */
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.netdisk.util.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One instance per process. The set* calls fill the query of the next check; checkUpdate and
 * appLaunchedCheckUpdate ask the server on a worker thread and answer through the callback on
 * that thread. startDownload saves the named apk and broadcasts
 * {@link Download#ACTION_PROGRESS_CHANGE} and {@link Download#ACTION_STATUS_CHANGE} to this app.
 */
public class ClientUpdater {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final String PREFS = "clientupdate";
    private static final String KEY_LAST_LAUNCH_CHECK = "last_launch_check";

    private static ClientUpdater sInstance;

    private final Context mContext;
    private boolean mUseCFG;
    private String mOsName;
    private String mTypeId;
    private String mFrom;
    private String mCfrom;
    private String mTime;
    private volatile Download mCurrentDownload;

    private ClientUpdater(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ClientUpdater(context);
        }
        return sInstance;
    }

    /** Asks for the light (configuration-driven) upgrade channel. */
    public void setUseCFG(boolean useCFG) {
        mUseCFG = useCFG;
    }

    public void setOsName(String osName) {
        mOsName = osName;
    }

    public void setTypeId(String typeId) {
        mTypeId = typeId;
    }

    /** Channel the app was first installed from. */
    public void setFrom(String from) {
        mFrom = from;
    }

    /** Channel of the package now installed. */
    public void setCfrom(String cfrom) {
        mCfrom = cfrom;
    }

    /** Activation time, sent so the server can stage roll-outs. */
    public void setTime(String time) {
        mTime = time;
    }

    /** Checks now, whatever the server's rule says. */
    public void checkUpdate(final IClientUpdaterCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCheck(callback, false);
            }
        }, "ClientUpdater-check").start();
    }

    /**
     * Check made at app launch: skipped (reported as onCompleted with no info) while the interval
     * of the server's last rule has not passed yet.
     */
    public void appLaunchedCheckUpdate(final IClientUpdaterCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCheck(callback, true);
            }
        }, "ClientUpdater-launch-check").start();
    }

    /**
     * Downloads the apk that info names into savePath (a folder; the app's external files folder
     * "clientupdate" when null), under fileName (taken from the address when null). Runs on a
     * worker thread; a download already running is not started twice.
     */
    public void startDownload(final ClientUpdateInfo info, final String savePath, final String fileName) {
        if (info == null || TextUtils.isEmpty(info.mDownurl)) {
            return;
        }
        synchronized (this) {
            if (mCurrentDownload != null && mCurrentDownload.getState() == DownloadState.DOWNLOADING) {
                return;
            }
            File dir = TextUtils.isEmpty(savePath) ? defaultDownloadDir() : new File(savePath);
            String name = TextUtils.isEmpty(fileName) ? fileNameOf(info) : fileName;
            mCurrentDownload = new Download(info.mDownurl, new File(dir, name).getAbsolutePath());
        }
        final Download download = mCurrentDownload;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doDownload(download);
            }
        }, "ClientUpdater-download").start();
    }

    private void doCheck(IClientUpdaterCallback callback, boolean atLaunch) {
        if (atLaunch && !launchCheckDue()) {
            callback.onCompleted(null, null, null, null);
            return;
        }
        String body;
        try {
            body = httpGet(buildCheckUrl());
        } catch (IOException e) {
            callback.onException(errorJson("exception", e.toString()));
            return;
        }
        if (body == null) {
            callback.onError(errorJson("error", "bad http status"));
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            callback.onError(errorJson("error", "not json: " + e.getMessage()));
            return;
        }
        callback.onFetched(json);
        RuleInfo rule = RuleInfo.fromJson(json.optJSONObject("rule"));
        if (atLaunch) {
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putLong(KEY_LAST_LAUNCH_CHECK, System.currentTimeMillis())
                    .putLong("interval", rule == null ? 0L : rule.mInterval).commit();
        }
        callback.onCompleted(parseUpdateInfo(json.optJSONObject("clientupdate")),
                RecommandAppInfo.fromJson(json.optJSONObject("recommandapp")),
                AppSearchInfo.fromJson(json.optJSONObject("appsearch")), rule);
    }

    private boolean launchCheckDue() {
        long last = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_LAUNCH_CHECK, 0L);
        long interval = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("interval", 0L);
        return interval <= 0 || System.currentTimeMillis() - last >= interval * 1000L;
    }

    private static ClientUpdateInfo parseUpdateInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        ClientUpdateInfo info = new ClientUpdateInfo();
        info.mStatus = json.optString("status", null);
        info.mVername = json.optString("vername", null);
        info.mDownurl = json.optString("downurl", null);
        info.mIsForceUpdate = json.optString("isforce", "0");
        return info;
    }

    private String buildCheckUrl() {
        Uri.Builder builder = Uri.parse(ApiUrls.getClientUpdateUrl()).buildUpon();
        appendIfSet(builder, "osname", mOsName);
        appendIfSet(builder, "typeid", mTypeId);
        appendIfSet(builder, "from", trim(mFrom));
        appendIfSet(builder, "cfrom", trim(mCfrom));
        appendIfSet(builder, "time", mTime);
        builder.appendQueryParameter("usecfg", mUseCFG ? "1" : "0");
        builder.appendQueryParameter("package", mContext.getPackageName());
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            builder.appendQueryParameter("versioncode", String.valueOf(pi.versionCode));
            appendIfSet(builder, "versionname", pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed under its own name (tests): the server then answers for any version.
        }
        return builder.build().toString();
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** Returns the body of a 200 answer, null for any other status. */
    private static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void doDownload(Download download) {
        download.setState(DownloadState.DOWNLOADING);
        sendStatus(download);
        File target = new File(download.getSavedPath());
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            conn = (HttpURLConnection) new URL(download.getUrl()).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + conn.getResponseCode());
            }
            download.setTotalLength(conn.getContentLength());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            int lastProgress = -1;
            try {
                byte[] buf = new byte[8192];
                int n;
                long done = 0;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    download.setCurrentLength(done);
                    int progress = download.getProgress();
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        sendProgress(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (download.getTotalLength() > 0 && download.getCurrentLength() != download.getTotalLength()) {
                throw new IOException("short download");
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot rename to " + target);
            }
            download.setState(DownloadState.FINISH);
        } catch (IOException e) {
            part.delete();
            download.setFailReason(e.toString());
            download.setState(DownloadState.FAILED);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        sendStatus(download);
    }

    private void sendProgress(int progress) {
        Intent intent = new Intent(Download.ACTION_PROGRESS_CHANGE);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(Download.EXTRA_PROGRESS, progress);
        mContext.sendBroadcast(intent);
    }

    private void sendStatus(Download download) {
        Intent intent = new Intent(Download.ACTION_STATUS_CHANGE);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(Download.EXTRA_DOWNLOAD, download);
        mContext.sendBroadcast(intent);
    }

    private File defaultDownloadDir() {
        File dir = mContext.getExternalFilesDir("clientupdate");
        return dir != null ? dir : new File(mContext.getFilesDir(), "clientupdate");
    }

    private String fileNameOf(ClientUpdateInfo info) {
        String path = Uri.parse(info.mDownurl).getLastPathSegment();
        if (!TextUtils.isEmpty(path) && path.endsWith(".apk")) {
            return path;
        }
        String version = TextUtils.isEmpty(info.mVername) ? "new" : info.mVername;
        return mContext.getPackageName() + "_" + version + ".apk";
    }

    private static JSONObject errorJson(String kind, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put(kind, message);
        } catch (JSONException e) {
            // put with a non-null key never fails
        }
        return json;
    }
}
