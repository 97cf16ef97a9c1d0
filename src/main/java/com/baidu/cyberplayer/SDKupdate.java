/*
 * Decides whether a newer native player library is available and where to download it, using two
 * HTTP GET services that answer with JSON. init must run first, since it creates the privilege,
 * updateFlag and versionRange state that isSDKUpdateAvailable reads. fetchVersionRange fills that
 * state from the switch server, and fetchServerVersion caches the server's VERSION in
 * serverVersion. getSDKUpdateURL asks the download server for a URL matched to this device's CPU
 * model and feature, using the same query shape as the version request.
 */
package com.baidu.cyberplayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.video.utils.CyberPlayerUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放器SDK更新类。
 *
 */
public class SDKupdate {
    /**
     * Appended as the last positional parameter to ask the download server for its version instead
     * of a URL.
     */
    public static final String parameter_to_query_version = "query";
    private static String serverUrl;
    /**
     * Cached server version. init does not reset it, so once fetched it is reused by
     * getServerSDKVersion and isSDKUpdateAvailable until the process ends.
     */
    private static String serverVersion = null;
    private static String localSdkVersion;
    /**
     * String flags from the switch server, compared with equalsIgnoreCase against "false"; init
     * sets this one and updateFlag to "false".
     */
    private static String privilege;
    private static String updateFlag;
    /**
     * Versions the switch server allows updating to when privilege is "false". init creates the
     * list, and each successful fetchVersionRange appends to it.
     */
    private static List<String> versionRange;
    private static String switchUrl;
    private static boolean debugLog = false;

    /**
     * 初始化SDK更新模块，须在检查更新和SDK更新之前执行此函数：设置本地SDK版本，重置更新权限、支持范围和服务器地址
     * 
     */
    public static void init(Context context) {
        // serverUrl and switchUrl are reset to null so the request methods fall back to the
        // Configuration servers, unless setServerSDKurl is called after init.
        serverUrl = null;
        localSdkVersion = Configuration.version;
        privilege = "false";
        updateFlag = "false";
        versionRange = new LinkedList<String>();
        switchUrl = null;

        try {
            // debugLog follows the app's FLAG_DEBUGGABLE bit and gates most of the verbose logging
            // below.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            debugLog = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置服务器
     * 
     * @param url 更新服务器
     */
    public static void setServerSDKurl(String url) {
        serverUrl = url;
    }

    /**
     * 获取更新支持的版本(范围)
     * 
     * @return 出错返回true
     */
    private static boolean fetchVersionRange() {
        boolean ret = false;
        if (switchUrl == null) {
            switchUrl = Configuration.switch_server;
        }

        // With no local SDK version there is nothing to check the range against, so privilege is
        // granted and the method reports success without making any request.
        if (localSdkVersion == null || ("" == localSdkVersion)) {
            privilege = "true";
            return ret;
        }

        // The query names the platform, developer and local SDK version, for example
        // switchUrl?plat=android&dev=<developer>&jar=<version>.
        String request_version_range_url = switchUrl + "?plat=" + Configuration.platform + "&dev=" + Configuration.developer + "&jar="
                + localSdkVersion;
        HttpClient httpClient = new DefaultHttpClient();
        // SO_TIMEOUT is the socket read timeout in milliseconds, so a silent server fails the
        // request after 30 seconds.
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

        StringBuilder builder = new StringBuilder();
        HttpGet httpget = null;

        if (debugLog) {
            Log.v(Configuration.tag, "request: " + request_version_range_url);
        }

        try {
            httpget = new HttpGet(request_version_range_url);
            HttpResponse response = httpClient.execute(httpget);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                // The body must be one JSON object with string fields PRIVILEGE and UPDATE and a
                // RANGE field holding a JSON array of objects, each with a VERSION.
                JSONObject object = new JSONObject(builder.toString());

                privilege = object.getString("PRIVILEGE");
                updateFlag = object.getString("UPDATE");
                String version_range = object.getString("RANGE");
                JSONArray version_array = new JSONArray(version_range);
                int version_array_num = version_array.length();
                for (int i = 0; i < version_array_num; i++) {
                    JSONObject obj = version_array.getJSONObject(i);
                    String version = obj.get("VERSION").toString();
                    // Each VERSION is kept as text, so matching against serverVersion later is
                    // exact string equality: for example, 1.2 does not match 1.20.
                    versionRange.add(version);
                    if (debugLog) {
                        Log.v(Configuration.tag, "[" + i + "], version=" + version);
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure, including a missing field, revokes privilege, empties
                // the range and returns true, so the caller treats the check as failed.
                e.printStackTrace();
                privilege = "false";
                versionRange.clear();
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            privilege = "false";
            versionRange.clear();
            ret = true;
        } finally {
            // Shutting down the connection manager in finally releases this call's fresh client
            // whether or not the request succeeded.
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * 获取CPU信息
     * 
     * @return CPU
     */
    private static String buildCpuQuery() {
        CyberPlayerUtils.CPUInfo cpuInfo = CyberPlayerUtils.parseCPUInfo(CyberPlayerUtils.getCPUInfo());
        String cpu_model = null;
        // Bits are tested from 0x1 upward, so the lowest matching architecture wins: an mCPUType
        // of 0x110 yields armv6.
        if ((cpuInfo.mCPUType & 0x1) == 0x1) {
            cpu_model = "armv5";
        } else if ((cpuInfo.mCPUType & 0x10) == 0x10) {
            cpu_model = "armv6";
        } else if ((cpuInfo.mCPUType & 0x100) == 0x100) {
            cpu_model = "armv7";
        } else {
            cpu_model = "unknown";
        }
        String cpu_feature = null;
        // Feature bits are tested in the order 0x100, 0x1, 0x10, so NEON takes precedence: an
        // mCPUFeature of 0x111 yields neon, and 0x11 yields vfp.
        if ((cpuInfo.mCPUFeature & 0x100) == 0x100) {
            cpu_feature = "neon";
        } else if ((cpuInfo.mCPUFeature & 0x1) == 0x1) {
            cpu_feature = "vfp";
        } else if ((cpuInfo.mCPUFeature & 0x10) == 0x10) {
            cpu_feature = "vfpv3";
        } else {
            cpu_feature = "unknown";
        }
        // Joined with "&" so it can be spliced straight into a request, for example armv7&neon.
        String query = cpu_model + "&" + cpu_feature;
        if (debugLog) {
            Log.v(Configuration.tag, "cpu model: " + cpu_model);
            Log.v(Configuration.tag, "cpu feature:" + cpu_feature);
        }
        return query;
    }

    /**
     * 连接服务器
     * 
     * @param version 版本
     * @return URL信息
     */
    public static String getSDKUpdateURL(String version) {
        if (serverUrl == null) {
            serverUrl = Configuration.download_server;
        }

        // Parameters are positional values with no names:
        // base?android&<developer>&<model>&<feature>, followed by &version when a version is
        // given.
        String request = serverUrl + "?" + Configuration.platform + "&" + Configuration.developer + "&" + buildCpuQuery();

        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

        StringBuilder builder = new StringBuilder();
        HttpGet httpget = null;
        if (version != null) {
            request = request + "&" + version;
        }
        if (debugLog) {
            Log.v(Configuration.tag, "request: " + request);
        }
        String ret = null;
        try {
            httpget = new HttpGet(request);
            HttpResponse response = httpClient.execute(httpget);
            BufferedReader reader = null;
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            JSONObject object = new JSONObject(builder.toString());
            // Returns the JSON URL field. Any network, read or parse failure is printed and null
            // is returned.
            ret = object.getString("URL");
            if (debugLog) {
                Log.v(Configuration.tag, "sdk_url: " + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * 返回SDK服务器参数返回的版本号
     * 
     * @return 版本号
     */
    public static String getServerSDKVersion() {
        // A cached version is returned without a request; otherwise a failed fetch gives null.
        if (serverVersion != null) {
            return serverVersion;
        }
        if (fetchServerVersion()) {
            return null;
        } else {
            return serverVersion;
        }
    }

    /**
     * 获取SDK服务器版本，连接服务器或解析失败返回true
     * 
     * @return true/false
     */
    private static boolean fetchServerVersion() {
        boolean ret = false;
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

        StringBuilder builder = new StringBuilder();
        HttpGet httpget = null;
        if (serverUrl == null) {
            serverUrl = Configuration.download_server;
        }
        // Same positional query as getSDKUpdateURL, but ending with the query parameter instead of
        // a version.
        String request_version_info = serverUrl + "?" + Configuration.platform + "&" + Configuration.developer + "&" + buildCpuQuery()
                + "&" + parameter_to_query_version;

        if (debugLog) {
            Log.v(Configuration.tag, "request: " + request_version_info);
        }

        try {
            httpget = new HttpGet(request_version_info);
            HttpResponse response = httpClient.execute(httpget);
            if (debugLog) {
                Log.v(Configuration.tag, "response return.");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            JSONObject object = new JSONObject(builder.toString());
            // serverVersion is only assigned when the body parses and has a VERSION field. On
            // failure it keeps its old value (null on first use) and ret becomes true.
            serverVersion = object.getString("VERSION");
            if (debugLog) {
                Log.v(Configuration.tag, "sdk_server_version = " + serverVersion);
            }
        } catch (Exception e1) {
            Log.v(Configuration.tag, "Jsons parse error!");
            e1.printStackTrace();
            ret = true;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * 查看当前SDK是否可以更新
     * 
     * @param sdk_local_so_version 本地SO的版本号
     * @return true/false
     */
    public static Boolean isSDKUpdateAvailable(String sdk_local_so_version) {
        Boolean ret = false;
        // A null local version means no comparison is possible, so the answer is false without
        // contacting either server.
        if (sdk_local_so_version == null) {
            return ret;
        }
        // The range fetch runs on every call, even when serverVersion is already cached.
        if (fetchVersionRange()) {
            if (debugLog) {
                Log.v(Configuration.tag, "get max version info error.");
            }
            return ret;
        }

        if (serverVersion == null) {
            if (fetchServerVersion()) {
                if (debugLog) {
                    Log.v(Configuration.tag, "connect server error.");
                }
                return ret;
            }
        }
        // Without privilege, an update needs UPDATE not equal to "false" and the server version to
        // appear in the allowed range; with privilege, both checks are skipped. Example: privilege
        // false, UPDATE true, range [1.0, 1.1], server 1.1 and local 1.0 passes the range check
        // and returns true below.
        if (privilege.equalsIgnoreCase("false")) {
            if (updateFlag.equalsIgnoreCase("false")) {
                return false;
            }
            if (serverVersion != null) {
                int num = -1;
                num = versionRange.indexOf(serverVersion);
                if (num < 0) {
                    if (debugLog) {
                        Log.v(Configuration.tag, "server version is out of invalid version range.");
                    }
                    return false;
                } else {
                    if (debugLog) {
                        Log.v(Configuration.tag, "still can update with array num " + num + "[" + versionRange.get(num) + "]");
                    }
                }
            }
        }

        // Any difference counts as an update, not only a higher version: a local 1.2 against
        // server 1.1 also returns true.
        if (!sdk_local_so_version.equals(serverVersion)) {
            if (debugLog) {
                Log.v(Configuration.tag, "local version: " + sdk_local_so_version);
                Log.v(Configuration.tag, "server SDK version: " + serverVersion);
            }
            ret = true;
        } else {
            Log.v(Configuration.tag, "local version: " + sdk_local_so_version);
            Log.v(Configuration.tag, "server SDK version: " + serverVersion);
            ret = false;
        }
        return ret;
    }
}
