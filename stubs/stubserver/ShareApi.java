/* Stands in for the cloud-disk server: the share calls of the netdisk (pan) API under /share/. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * /share/set makes a share of the caller's paths (a record in the caller's store) with the link
 * http://127.0.0.1:port/s/1SHORT; list, filemeta and shorturlinfo show the shared entries of the
 * owner (uk) to any signed-in user, and transfer copies them into the caller's disk. Errors are
 * errno answers (-9 no such share or path, -30 exists at the destination, -32 space full).
 */
final class ShareApi implements CloudServer.Area {

    /** Entries in one page of shorturlinfo. */
    private static final int PAGE = 100;

    private final CloudServer server;

    ShareApi(CloudServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(Call c) throws Exception {
        if (!c.path.startsWith("/share/")) {
            return false;
        }
        String name = c.path.substring(7);
        if (!"set".equals(name) && !"list".equals(name) && !"filemeta".equals(name) && !"shorturlinfo".equals(name)
                && !"transfer".equals(name)) {
            return false;
        }
        UserStore u = c.user();
        if (u == null) {
            c.errno(-6);
            return true;
        }
        if ("set".equals(name)) {
            set(c, u);
        } else if ("transfer".equals(name)) {
            transfer(c, u);
        } else if ("shorturlinfo".equals(name)) {
            long[] ids = decode(c.param("shorturl", ""));
            String dir = c.param("dir", "/");
            JSONArray all = files(ids[0], ids[1], "/".equals(dir) ? null : UserStore.norm(dir));
            if (all == null) {
                c.errno(-9);
                return true;
            }
            JSONArray page = new JSONArray();
            int from = (Math.max(1, c.intParam("page", 1)) - 1) * PAGE;
            for (int i = from; i < Math.min(all.length(), from + PAGE); i++) {
                page.put(all.get(i));
            }
            c.json(200, Call.obj("errno", 0, "shareid", String.valueOf(ids[1]), "uk", String.valueOf(ids[0]),
                    "list", page));
        } else {
            long uk = c.longParam("uk", 0);
            long shareId = c.longParam("shareid", 0);
            if ("list".equals(name)) {
                String dir = c.param("dir", "/");
                JSONArray list = files(uk, shareId, "/".equals(dir) ? null : UserStore.norm(dir));
                if (list == null) {
                    c.errno(-9);
                } else {
                    c.json(200, Call.obj("errno", 0, "list", list));
                }
            } else {
                String p = UserStore.norm(c.param("path"));
                UserStore owner = shared(server, uk, shareId, p);
                JSONObject f = owner == null ? null : owner.fileJson(p);
                if (f == null) {
                    c.errno(-9);
                } else {
                    if (f.getInt("isdir") == 0) {
                        f.put("dlink", FileApi.dlink(server, p, uk, shareId));
                    }
                    c.json(200, Call.obj("errno", 0, "info", f));
                    owner.flush();
                }
            }
        }
        return true;
    }

    private void set(Call c, UserStore u) throws Exception {
        JSONArray given = new JSONArray(c.param("path_list", "[]"));
        JSONArray paths = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            String p = UserStore.norm(given.optString(i));
            if (p == null || "/".equals(p) || u.meta(p) == null) {
                c.errno(-9);
                return;
            }
            paths.put(p);
        }
        if (paths.length() == 0) {
            c.errno(2);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        long id;
        synchronized (u) {
            id = u.next("nextShareId");
            u.section("shares").put(String.valueOf(id), Call.obj("paths", paths, "schannel",
                    c.intParam("schannel", 0), "channel_list", c.param("channel_list", "[]"), "pwd",
                    c.param("pwd", ""), "ctime", now));
            u.changed();
        }
        String shortUrl = "1" + Long.toString(u.uk, 36) + "-" + Long.toString(id, 36);
        c.json(200, Call.obj("errno", 0, "shareid", id, "link", server.baseUrl() + "/s/" + shortUrl,
                "shorturl", shortUrl, "premis", false, "ctime", now));
    }

    /** Copies the shared paths of filelist into the directory path of the caller. */
    private void transfer(Call c, UserStore u) throws Exception {
        long uk = c.longParam("from", c.longParam("uk", 0));
        long shareId = c.longParam("shareid", 0);
        String dir = UserStore.norm(c.param("path", "/"));
        JSONArray items = new JSONArray(c.param("filelist", "[]"));
        JSONArray info = new JSONArray();
        boolean failed = false;
        for (int i = 0; i < items.length(); i++) {
            String p = UserStore.norm(items.optString(i));
            JSONObject result = Call.obj("errno", 0, "path", items.optString(i));
            try {
                UserStore owner = shared(server, uk, shareId, p);
                if (owner == null || dir == null) {
                    throw new UserStore.Fail(dir == null ? -7 : -9);
                }
                result.put("to", u.importFrom(owner, p, UserStore.join(dir, UserStore.name(p))));
            } catch (UserStore.Fail f) {
                result.put("errno", f.errno);
                failed = true;
            }
            info.put(result);
        }
        c.json(200, Call.obj("errno", failed ? 12 : 0, "info", info));
    }

    /** The shared entries (dir null) or the entries of the shared directory dir; null if not shared. */
    private JSONArray files(long uk, long shareId, String dir) throws JSONException, IOException {
        UserStore owner = server.userByUk(uk, false);
        JSONObject share = owner == null ? null : share(owner, shareId);
        if (share == null) {
            return null;
        }
        List<String> paths = new ArrayList<String>();
        if (dir == null) {
            JSONArray roots = share.getJSONArray("paths");
            for (int i = 0; i < roots.length(); i++) {
                paths.add(roots.getString(i));
            }
        } else if (shared(server, uk, shareId, dir) != null && owner.isDir(dir)) {
            paths = owner.list(dir, false);
        } else {
            return null;
        }
        JSONArray list = new JSONArray();
        for (String p : paths) {
            JSONObject f = owner.fileJson(p);
            if (f != null) {
                list.put(f);
            }
        }
        owner.flush();
        return list;
    }

    private static JSONObject share(UserStore owner, long shareId) throws JSONException {
        synchronized (owner) {
            return owner.section("shares").optJSONObject(String.valueOf(shareId));
        }
    }

    /** The store of uk when its share shareId holds path (itself or a parent of it), else null. */
    static UserStore shared(CloudServer server, long uk, long shareId, String path) throws JSONException {
        UserStore owner = server.userByUk(uk, false);
        JSONObject share = owner == null || path == null ? null : share(owner, shareId);
        if (share != null) {
            JSONArray roots = share.getJSONArray("paths");
            for (int i = 0; i < roots.length(); i++) {
                String root = roots.getString(i);
                if (path.equals(root) || path.startsWith(root + "/")) {
                    return owner;
                }
            }
        }
        return null;
    }

    /** "1" + base36(uk) + "-" + base36(shareid) (the leading "1" optional) as {uk, shareid}. */
    private static long[] decode(String shortUrl) {
        String s = shortUrl.startsWith("1") ? shortUrl.substring(1) : shortUrl;
        int dash = s.indexOf('-');
        try {
            return new long[] {Long.parseLong(s.substring(0, dash), 36), Long.parseLong(s.substring(dash + 1), 36)};
        } catch (RuntimeException e) {
            return new long[] {0, 0};
        }
    }
}
