/* Stands in for the cloud-disk server: settings, album-backup locks and md5s, resources, logs,
 * statistics and the update check. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * The smaller calls, errno answers (-6 not logged in):
 * <ul>
 * <li>/api/userconf?method=set|get (item_key, item_value; errno 2 for a key never set)</li>
 * <li>/rest/2.0/xcloud/lock?method=getLock|refreshLock|releaseLock (gid names the lock, path its
 * holder; errno 1003 while another holder has it) and /rest/2.0/xcloud/photo?method=md5diff (gid
 * is the cursor: md5s of the files changed since, all for "null")</li>
 * <li>/api/resource/version|list|applist|appdetail from the seed file data/resources.json (none
 * without it): {"hot":[resource...],"category":[resource...],"apps":[app...]}, a resource being
 * {"id","title","desc","url","logo_url","original_url","type":category}; list type=1 gives the hot
 * ones, type=2 the category ones whose type is the category parameter (start, limit); the version
 * changes with the file's content. /api/account/thirdinfo,
 * /api/active, /api/activate, /api/version (the client's own version: nothing newer),
 * /api/logconfig, /api/logupload (kept under data/logs)</li>
 * <li>without credential: POST /statistics (kept under data/statistics), GET /checkupdate ("no
 * newer version") and /res/static/images/favicon.ico (the reachability check).</li>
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
        if ("/checkupdate".equals(c.path)) {
            c.json(200, Call.obj("clientupdate", Call.obj("status", "0", "vername", c.param("versionname", ""),
                    "isforce", "0"), "rule", Call.obj("interval", 86400)));
            return true;
        }
        if ("/res/static/images/favicon.ico".equals(c.path)) {
            c.bytes(200, "image/x-icon", icon());
            return true;
        }
        String name = c.path.startsWith("/api/") ? c.path.substring(5) : c.path;
        switch (name) {
            case "userconf": case "resource/version": case "resource/list": case "resource/applist":
            case "resource/appdetail": case "account/thirdinfo": case "active": case "activate": case "version":
            case "logconfig": case "logupload": case "/rest/2.0/xcloud/lock": case "/rest/2.0/xcloud/photo":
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
            case "resource/version": c.json(200, Call.obj("errno", 0, "version", seedVersion())); break;
            case "resource/list": resources(c); break;
            case "resource/applist": c.json(200, Call.obj("errno", 0, "list", seed().optJSONArray("apps") == null
                    ? new JSONArray() : seed().getJSONArray("apps"))); break;
            case "resource/appdetail": c.json(200, Call.obj("errno", 0, "app_id", 0)); break;
            case "account/thirdinfo": c.json(200, Call.obj("errno", 0, "type", 0)); break;
            case "version":
                c.json(200, Call.obj("errno", 0, "version", c.param("version", ""), "url", "", "force_update", 0));
                break;
            case "logconfig": c.json(200, new JSONObject()); break;
            case "logupload":
                keep("logs", u.uk + "-" + c.param("filename", "log"), c.filePart != null ? c.filePart : c.body);
                c.json(200, new JSONObject());
                break;
            case "/rest/2.0/xcloud/lock": lock(c, u); break;
            case "/rest/2.0/xcloud/photo": md5Diff(c, u); break;
            default: c.json(200, Call.obj("errno", 0)); break;
        }
        return true;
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
