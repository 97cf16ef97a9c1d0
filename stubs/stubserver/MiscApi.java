/* Stands in for the cloud-disk server: settings, album-backup locks and md5s, resources, logs,
 * statistics and the update check. */
package stubserver;

import com.baidu.sapi2.LocalPassport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

/**
 * The smaller calls, errno answers (-6 not logged in):
 * <ul>
 * <li>/api/userconf?method=set|get (item_key, item_value; errno 2 for a key never set)</li>
 * <li>/rest/2.0/xcloud/lock?method=getLock|refreshLock|releaseLock (gid names the lock, path its
 * holder; errno 1003 while another holder has it) and /rest/2.0/xcloud/photo?method=md5diff (gid
 * is the cursor: md5s of the files changed since, all for "null")</li>
 * <li>/api/quotatask?method=create|query (the free-quota tasks, see quotaTask)</li>
 * <li>/api/resource/version|list from the seed file data/resources.json (none without it):
 * {"hot":[resource...],"category":[resource...]}, a resource being
 * {"id","title","desc","url","logo_url","original_url","type":category}; list type=1 gives the hot
 * ones, type=2 the category ones whose type is the category parameter (start, limit); the version
 * changes with the file's content. /api/resource/applist|appdetail (the tool box apps of
 * data/apps.json, see {@link CloudServer#setApps}; type=3 of resource/version is its version),
 * /api/account/thirdinfo (pass_name: the user name of the session's passport account; type 2, a
 * third-party sign-in bound to it, or 1 when the account has no user name),
 * /api/active, /api/activate, /api/version (the client's own version: nothing newer),
 * /api/logconfig ({"request_id","config":...} with the config of data/logconfig.json, none without it),
 * /api/logupload (kept under data/logs, answers {"request_id"})</li>
 * <li>without credential: POST /feedback (the feedback server, see feedback), POST /statistics
 * (kept under data/statistics), GET /checkupdate ("no newer version" unless a newer release is kept
 * under data/upgrade, see checkUpdate; the release itself is GET /upgrade/NAME),
 * /res/static/images/favicon.ico (the reachability check) and /wap/client/recommend (the "more
 * apps" page: a link to each tool box app's download).</li>
 * </ul>
 */
final class MiscApi implements CloudServer.Area {

    /** A backup lock lapses this long after it was taken or refreshed. */
    private static final long LOCK_MILLIS = 5 * 60 * 1000;

    private final CloudServer server;

    MiscApi(CloudServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(Call c) throws Exception {
        if ("/statistics".equals(c.path)) {
            keep("statistics", "stat", c.filePart != null ? c.filePart : c.body);
            c.json(200, Call.obj("errno", 0));
            return true;
        }
        if ("/feedback".equals(c.path)) {
            feedback(c);
            return true;
        }
        if ("/checkupdate".equals(c.path)) {
            checkUpdate(c);
            return true;
        }
        if (c.path.startsWith("/upgrade/")) {
            File apk = new File(new File(server.dataDir, "upgrade"), c.path.substring("/upgrade/".length()));
            if (apk.isFile() && apk.getParentFile().getName().equals("upgrade")) {
                c.file(apk, "application/vnd.android.package-archive");
            } else {
                c.bytes(404, "text/plain", new byte[0]);
            }
            return true;
        }
        if ("/res/static/images/favicon.ico".equals(c.path)) {
            c.bytes(200, "image/x-icon", icon());
            return true;
        }
        if ("/wap/client/recommend".equals(c.path)) {
            StringBuilder page = new StringBuilder("<html><body><ul>");
            JSONArray list = apps().getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = list.getJSONObject(i);
                page.append("<li><a href=\"").append(app.optString("download_url")).append("\">")
                        .append(app.optString("title")).append("</a></li>");
            }
            c.bytes(200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString().getBytes("UTF-8"));
            return true;
        }
        String name = c.path.startsWith("/api/") ? c.path.substring(5) : c.path;
        switch (name) {
            case "userconf": case "resource/version": case "resource/list": case "resource/applist":
            case "resource/appdetail": case "account/thirdinfo": case "active": case "activate": case "version":
            case "logconfig": case "logupload": case "/rest/2.0/xcloud/lock": case "/rest/2.0/xcloud/photo":
            case "quotatask":
                break;
            default:
                return false;
        }
        UserStore u = c.user();
        if (u == null) {
            c.errno(-6);
            return true;
        }
        switch (name) {
            case "userconf": userConf(c, u); break;
            case "resource/version":
                c.json(200, Call.obj("errno", 0, "version", "3".equals(c.param("type")) ? apps().optLong("version", 1) : seedVersion()));
                break;
            case "resource/list": resources(c); break;
            case "resource/applist": c.json(200, Call.obj("errno", 0, "list", apps().getJSONArray("list"))); break;
            case "resource/appdetail": appDetail(c); break;
            case "account/thirdinfo":
                String[] account = LocalPassport.tokenAccount(c.token());
                String passName = account == null ? "" : account[1];
                c.json(200, Call.obj("errno", 0, "type", passName.isEmpty() ? 1 : 2, "pass_name", passName,
                        "first_login", 0));
                break;
            case "version":
                c.json(200, Call.obj("errno", 0, "version", c.param("version", ""), "url", "", "force_update", 0));
                break;
            case "logconfig": c.json(200, logConfig()); break;
            case "logupload":
                keep("logs", u.uk + "-" + c.param("filename", "log"), c.filePart != null ? c.filePart : c.body);
                c.json(200, Call.obj("request_id", 1));
                break;
            case "quotatask": quotaTask(c, u); break;
            case "/rest/2.0/xcloud/lock": lock(c, u); break;
            case "/rest/2.0/xcloud/photo": md5Diff(c, u); break;
            default: c.json(200, Call.obj("errno", 0)); break;
        }
        return true;
    }

    /** data/apps.json: {"version":n,"list":[app...]}, or no apps at version 1 when there is none. */
    private JSONObject apps() throws Exception {
        File file = new File(server.dataDir, CloudServer.APPS_FILE);
        synchronized (server) {
            if (!file.isFile()) {
                return Call.obj("version", 1, "list", new JSONArray());
            }
            JSONObject apps = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            if (!apps.has("list")) {
                apps.put("list", new JSONArray());
            }
            return apps;
        }
    }

    /** The app of app_id with errno 0, or {"errno":0,"app_id":0} for an app there is not. */
    private void appDetail(Call c) throws Exception {
        JSONArray list = apps().getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject app = list.getJSONObject(i);
            if (String.valueOf(app.optLong("app_id")).equals(c.param("app_id", ""))) {
                JSONObject answer = new JSONObject(app.toString());
                answer.put("errno", 0);
                c.json(200, answer);
                return;
            }
        }
        c.json(200, Call.obj("errno", 0, "app_id", 0));
    }

    /**
     * The client update check: the newest release kept as data/upgrade/VERSION.apk (or
     * VERSION-force.apk for a forced one) is offered when it is newer than the client's
     * versionname; otherwise "no newer version".
     */
    private void checkUpdate(Call c) throws Exception {
        String current = c.param("versionname", "");
        File best = null;
        String bestVersion = current;
        File[] releases = new File(server.dataDir, "upgrade").listFiles();
        if (releases != null) {
            for (File f : releases) {
                String name = f.getName();
                if (!name.endsWith(".apk")) {
                    continue;
                }
                String version = name.substring(0, name.length() - 4).replace("-force", "");
                if (newer(version, bestVersion)) {
                    best = f;
                    bestVersion = version;
                }
            }
        }
        JSONObject info = best == null
                ? Call.obj("status", "0", "vername", current, "isforce", "0")
                : Call.obj("status", "1", "vername", bestVersion, "isforce",
                        best.getName().contains("-force") ? "1" : "0", "downurl",
                        server.baseUrl() + "/upgrade/" + best.getName(), "size", best.length());
        c.json(200, Call.obj("clientupdate", info, "rule", Call.obj("interval", 86400)));
    }

    /**
     * The feedback server: form field "query" holds Base64 of the request's JSON ("action",
     * "product", "uid" or "tmp_mark", ...); the answer is Base64 of {"errno","data"}, data being the
     * JSON text of the action's result. A submitted feedback is kept under data/feedback; getMark
     * hands out a new temporary mark; there are no categories and no replies here.
     */
    private void feedback(Call c) throws Exception {
        JSONObject req;
        try {
            req = new JSONObject(new String(Base64.getDecoder().decode(c.param("query", "").trim()), "UTF-8"));
        } catch (IllegalArgumentException | org.json.JSONException e) {
            feedbackAnswer(c, Call.obj("errno", 2));
            return;
        }
        String action = req.optString("action");
        String uid = req.optString("uid", null);
        String mark = req.optString("tmp_mark", null);
        JSONObject data = Call.obj("action", action, "from", req.optString("from", "android"),
                "product", req.optString("product"), "is_login", uid != null ? 1 : 0);
        switch (action) {
            case "submit":
                if (uid == null && mark == null) {
                    feedbackAnswer(c, Call.obj("errno", 2));
                    return;
                }
                keep("feedback", uid != null ? uid : mark, req.toString().getBytes("UTF-8"));
                break;
            case "getMark":
                data.put("tmp_mark", Long.toHexString(Double.doubleToLongBits(Math.random())));
                break;
            case "getCategory":
                data.put("category_info", new JSONArray());
                break;
            case "getReply":
                data.put(uid != null ? "uid" : "tmp_mark", uid != null ? uid : String.valueOf(mark));
                data.put("reply_info", Call.obj("count", 0, "reply_content", new JSONArray()).toString());
                break;
            case "submitSuccess":
                data.put("msg_ids", req.optJSONArray("msg_ids") != null ? req.optJSONArray("msg_ids") : new JSONArray());
                break;
            default:
                feedbackAnswer(c, Call.obj("errno", 2));
                return;
        }
        feedbackAnswer(c, Call.obj("errno", 0, "data", data.toString()));
    }

    private static void feedbackAnswer(Call c, JSONObject answer) throws Exception {
        c.bytes(200, "text/plain", Base64.getEncoder().encode(answer.toString().getBytes("UTF-8")));
    }

    /** Dotted versions compared part by part as numbers ("1.10" is newer than "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private File seedFile() {
        return new File(server.dataDir, "resources.json");
    }

    /** The seed file's content, empty lists without it. */
    private JSONObject seed() throws Exception {
        File f = seedFile();
        return f.isFile() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONObject();
    }

    /** 1 without a seed file, else a number that changes with its content. */
    private long seedVersion() throws Exception {
        File f = seedFile();
        if (!f.isFile()) {
            return 1;
        }
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(Files.readAllBytes(f.toPath()));
        return crc.getValue() + 2;
    }

    /** resource/list: type 1 the hot resources, 2 those of the category; start, limit. */
    private void resources(Call c) throws Exception {
        JSONObject seed = seed();
        boolean hot = c.intParam("type", 1) == 1;
        JSONArray all = seed.optJSONArray(hot ? "hot" : "category");
        int category = c.intParam("category", 0);
        int start = Math.max(0, c.intParam("start", 0));
        int limit = c.intParam("limit", 100);
        JSONArray list = new JSONArray();
        for (int i = 0, n = 0; all != null && i < all.length() && list.length() < limit; i++) {
            JSONObject r = all.getJSONObject(i);
            if ((hot || r.optInt("type") == category) && n++ >= start) {
                list.put(r);
            }
        }
        c.json(200, Call.obj("errno", 0, "list", list));
    }

    private void userConf(Call c, UserStore u) throws Exception {
        String key = c.param("item_key", "");
        if (key.isEmpty()) {
            c.errno(2);
            return;
        }
        synchronized (u) {
            JSONObject conf = u.section("userconf");
            if ("set".equals(c.param("method"))) {
                conf.put(key, c.param("item_value", ""));
                u.changed();
                c.json(200, Call.obj("errno", 0));
            } else if (conf.has(key)) {
                c.json(200, Call.obj("errno", 0, "item_key", key, "item_value", conf.getString(key)));
            } else {
                c.json(200, Call.obj("errno", 2, "errmsg", "no such item"));
            }
        }
    }

    /**
     * The free-quota tasks: method=create (type, uk) marks task type as done, which grants
     * {@link UserStore#TASK_QUOTA} more space once per type; method=query answers {"free"}, the space
     * granted so far.
     */
    private void quotaTask(Call c, UserStore u) throws Exception {
        String method = c.param("method", "");
        synchronized (u) {
            JSONObject tasks = u.section("quotatasks");
            if ("create".equals(method)) {
                String type = c.param("type", "");
                if (type.isEmpty()) {
                    c.errno(2);
                    return;
                }
                if (!tasks.has(type)) {
                    tasks.put(type, System.currentTimeMillis());
                    u.changed();
                }
                c.json(200, Call.obj("errno", 0));
            } else if ("query".equals(method)) {
                c.json(200, Call.obj("errno", 0, "free", tasks.length() * UserStore.TASK_QUOTA));
            } else {
                c.errno(2);
            }
        }
    }

    private void lock(Call c, UserStore u) throws Exception {
        String method = c.param("method", "");
        String gid = c.param("gid", "");
        String holder = c.param("path", "");
        long now = System.currentTimeMillis();
        synchronized (u) {
            JSONObject locks = u.section("locks");
            JSONObject lock = locks.optJSONObject(gid);
            boolean other = lock != null && !holder.equals(lock.optString("holder"))
                    && lock.optLong("expires") > now;
            if (other) {
                c.errno(1003);
                return;
            }
            if ("releaseLock".equals(method)) {
                locks.remove(gid);
            } else if ("getLock".equals(method) || "refreshLock".equals(method)) {
                locks.put(gid, Call.obj("holder", holder, "expires", now + LOCK_MILLIS));
            } else {
                c.errno(2);
                return;
            }
            u.changed();
        }
        c.json(200, Call.obj("errno", 0));
    }

    /** {"cursor","has_more":false,"list":[{"md5","path"}...]} of the files changed since gid. */
    private void md5Diff(Call c, UserStore u) throws Exception {
        JSONArray list = new JSONArray();
        String cursor;
        synchronized (u) {
            u.sync();
            long[] next = new long[1];
            Map<String, JSONObject> changed = u.changes(c.param("gid", "null"), Integer.MAX_VALUE, next);
            Iterable<String> paths = changed == null ? u.list("/", true) : changed.keySet();
            for (String p : paths) {
                JSONObject f = u.fileJson(p);
                if (f != null && f.getInt("isdir") == 0) {
                    list.put(Call.obj("md5", f.getString("md5"), "path", p));
                }
            }
            cursor = u.cursor();
        }
        c.json(200, Call.obj("errno", 0, "cursor", cursor, "has_more", false, "list", list));
    }

    /** {"request_id":1} with "config" the object kept in data/logconfig.json, when there is one. */
    private JSONObject logConfig() throws Exception {
        File file = new File(server.dataDir, "logconfig.json");
        JSONObject answer = Call.obj("request_id", 1);
        if (file.isFile()) {
            answer.put("config", new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
        }
        return answer;
    }

    /** Keeps an upload (a log, statistics) as data/folder/NAME-time. */
    private void keep(String folder, String name, byte[] data) throws Exception {
        File dir = new File(server.dataDir, folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new java.io.IOException("cannot create " + dir);
        }
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(dir, safe + "-" + System.currentTimeMillis()).toPath(), data);
    }

    /** A 1x1 icon (ICO with one 32-bit BMP image). */
    private static byte[] icon() {
        byte[] ico = new byte[70];
        int[] header = {0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 32, 0, 48, 0, 0, 0, 22, 0, 0, 0,
            40, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 1, 0, 32, 0};
        for (int i = 0; i < header.length; i++) {
            ico[i] = (byte) header[i];
        }
        ico[62] = (byte) 0xff;
        ico[65] = (byte) 0xff;
        return ico;
    }
}
