/* Stands in for the cloud-disk server: the file calls of the netdisk (pan) API under /api/. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET/POST /api/NAME with errno answers (0 success, -6 not logged in, -7 bad name, -8 exists,
 * -9 missing, -10 space full, 2 bad parameter, 12 some items of a batch failed):
 * list, search, categorylist, categoryinfo, filediff, filemetas, dlink, quota, getproperty,
 * create (directory, or a file from uploaded blocks), precreate and filemanager
 * (opera=delete|move|copy|rename).
 */
final class FileApi implements CloudServer.Area {

    /** Largest number of changed paths in one filediff page. */
    private static final int DIFF_PAGE = 1000;

    /** A download link stays valid this long. */
    static final long DLINK_SECONDS = 8 * 3600;

    private final CloudServer server;

    FileApi(CloudServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(Call c) throws Exception {
        if (!c.path.startsWith("/api/")) {
            return false;
        }
        String name = c.path.substring(5);
        switch (name) {
            case "list": case "search": case "categorylist": case "categoryinfo": case "filediff":
            case "filemetas": case "dlink": case "quota": case "getproperty": case "create": case "precreate":
            case "filemanager":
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
            case "list": list(c, u); break;
            case "search": search(c, u); break;
            case "categorylist": categoryList(c, u); break;
            case "categoryinfo": categoryInfo(c, u); break;
            case "filediff": c.json(200, diff(u, c.param("cursor", "null"))); break;
            case "filemetas": fileMetas(c, u); break;
            case "dlink": dlink(c, u); break;
            case "quota": c.json(200, Call.obj("errno", 0, "total", u.quota(), "used", u.used())); break;
            case "getproperty": property(c, u); break;
            case "create": create(c, u); break;
            case "precreate": precreate(c, u); break;
            default: fileManager(c, u); break;
        }
        return true;
    }

    // ------------------------------------------------------------------ listing

    private void list(Call c, UserStore u) throws Exception {
        String dir = UserStore.norm(c.param("dir", "/"));
        if (dir == null) {
            c.errno(2);
        } else if (!u.isDir(dir)) {
            c.errno(-9);
        } else {
            answerList(c, "list", u, u.list(dir, false), c.intParam("showdir", 1) != 0);
        }
    }

    private void search(Call c, UserStore u) throws Exception {
        String dir = UserStore.norm(c.param("dir", "/"));
        String key = c.param("key", "").toLowerCase(Locale.ROOT);
        if (dir == null || key.isEmpty()) {
            c.errno(2);
            return;
        }
        List<String> found = new ArrayList<String>();
        if (u.isDir(dir)) {
            for (String p : u.list(dir, c.intParam("recursion", 0) != 0)) {
                if (UserStore.name(p).toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(p);
                }
            }
        }
        answerList(c, "list", u, found, true);
    }

    private void categoryList(Call c, UserStore u) throws Exception {
        int category = c.intParam("category", 0);
        List<String> found = new ArrayList<String>();
        for (String p : u.list("/", true)) {
            if (!u.isDir(p) && UserStore.category(UserStore.name(p)) == category) {
                found.add(p);
            }
        }
        answerList(c, "info", u, found, false);
    }

    /** Sorts (directories first; order=name|time|size, desc), pages (page from 1, num) and answers. */
    private void answerList(Call c, String key, UserStore u, List<String> paths, boolean showDirs)
            throws Exception {
        List<JSONObject> files = new ArrayList<JSONObject>();
        for (String p : paths) {
            JSONObject f = u.fileJson(p);
            if (f != null && (showDirs || f.getInt("isdir") == 0)) {
                files.add(f);
            }
        }
        final String order = c.param("order", "name");
        final boolean desc = c.intParam("desc", 0) != 0;
        Collections.sort(files, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int dirs = b.optInt("isdir") - a.optInt("isdir");
                if (dirs != 0) {
                    return dirs;
                }
                int r;
                if ("time".equals(order)) {
                    r = Long.compare(a.optLong("server_mtime"), b.optLong("server_mtime"));
                } else if ("size".equals(order)) {
                    r = Long.compare(a.optLong("size"), b.optLong("size"));
                } else {
                    r = a.optString("server_filename").compareToIgnoreCase(b.optString("server_filename"));
                }
                return desc ? -r : r;
            }
        });
        int num = c.intParam("num", 0);
        int page = Math.max(1, c.intParam("page", 1));
        JSONArray list = new JSONArray();
        int from = num > 0 ? (page - 1) * num : 0;
        int to = num > 0 ? Math.min(files.size(), from + num) : files.size();
        for (int i = from; i < to; i++) {
            list.put(files.get(i));
        }
        c.json(200, Call.obj("errno", 0, key, list));
    }

    private void categoryInfo(Call c, UserStore u) throws Exception {
        long[] totals = new long[8];
        long[] sizes = new long[8];
        for (String p : u.list("/", true)) {
            JSONObject f = u.fileJson(p);
            if (f != null && f.getInt("isdir") == 0) {
                totals[f.getInt("category")]++;
                sizes[f.getInt("category")] += f.getLong("size");
            }
        }
        JSONObject info = new JSONObject();
        for (int i = 1; i < 8; i++) {
            info.put(String.valueOf(i), Call.obj("total", totals[i], "size", sizes[i]));
        }
        c.json(200, Call.obj("errno", 0, "info", info));
    }

    /**
     * The changes after cursor: {"entries":{path:File...},"reset","cursor","has_more"}; a deleted
     * path comes with "isdelete":1. A cursor the log does not hold ("null" first) gives every
     * entry with reset true.
     */
    static JSONObject diff(UserStore u, String cursor) throws Exception {
        synchronized (u) {
            u.sync();
            JSONObject entries = new JSONObject();
            long[] next = new long[1];
            Map<String, JSONObject> changed = u.changes(cursor, DIFF_PAGE, next);
            boolean reset = changed == null;
            if (reset) {
                for (String p : u.list("/", true)) {
                    JSONObject f = u.fileJson(p);
                    if (f != null) {
                        entries.put(p, f);
                    }
                }
                return Call.obj("errno", 0, "entries", entries, "reset", true, "cursor", u.cursor(),
                        "has_more", false);
            }
            for (Map.Entry<String, JSONObject> e : changed.entrySet()) {
                JSONObject f = u.fileJson(e.getKey());
                if (f == null) {
                    JSONObject r = e.getValue();
                    f = Call.obj("fs_id", r.getLong("f"), "path", e.getKey(), "server_filename",
                            UserStore.name(e.getKey()), "isdir", r.getInt("d"), "isdelete", 1);
                }
                entries.put(e.getKey(), f);
            }
            boolean more = next[0] < Long.parseLong(u.cursor());
            return Call.obj("errno", 0, "entries", entries, "reset", false, "cursor", String.valueOf(next[0]),
                    "has_more", more);
        }
    }

    // ------------------------------------------------------------------ metas and links

    private void fileMetas(Call c, UserStore u) throws Exception {
        JSONArray targets = new JSONArray(c.param("target", "[]"));
        JSONArray info = new JSONArray();
        boolean withLink = c.intParam("dlink", 0) != 0;
        for (int i = 0; i < targets.length(); i++) {
            String p = UserStore.norm(targets.optString(i));
            JSONObject f = p == null ? null : u.fileJson(p);
            if (f == null) {
                info.put(Call.obj("errno", -9, "path", targets.optString(i)));
                continue;
            }
            if (withLink && f.getInt("isdir") == 0) {
                f.put("dlink", dlink(server, p, 0, 0));
            }
            if (c.intParam("media", 0) != 0) {
                f.put("duration", 0);
            }
            info.put(f);
        }
        c.json(200, Call.obj("errno", 0, "info", info));
    }

    private void dlink(Call c, UserStore u) throws Exception {
        String p = UserStore.norm(c.param("path"));
        long uk = c.longParam("uk", 0);
        long shareId = c.longParam("shareid", 0);
        UserStore owner = uk > 0 ? ShareApi.shared(server, uk, shareId, p) : u;
        JSONObject f = p == null || owner == null ? null : owner.fileJson(p);
        if (f == null || f.getInt("isdir") == 1) {
            c.errno(-9);
        } else {
            c.json(200, Call.obj("errno", 0, "dlink", dlink(server, p, uk, shareId)));
        }
    }

    /** A download address of the PCS file service, valid for {@link #DLINK_SECONDS}. */
    static String dlink(CloudServer server, String path, long uk, long shareId) throws IOException {
        String link = server.baseUrl() + "/rest/2.0/pcs/file?method=download&path=" + URLEncoder.encode(path, "UTF-8")
                + "&expires=" + (System.currentTimeMillis() / 1000 + DLINK_SECONDS);
        return uk > 0 ? link + "&uk=" + uk + "&shareid=" + shareId : link;
    }

    private void property(Call c, UserStore u) throws Exception {
        String p = UserStore.norm(c.param("filename", c.param("path", "")));
        if (p == null) {
            c.errno(2);
        } else if (!u.isDir(p)) {
            c.errno(-9);
        } else {
            c.json(200, Call.obj("errno", 0, "property", 0));
        }
    }

    // ------------------------------------------------------------------ upload and create

    /** rtype when given (0 fail, 1 rename, 2 rename unless same content, 3 overwrite); else norename: overwrite. */
    private static int ondup(Call c) {
        int rtype = c.intParam("rtype", -1);
        if (rtype >= UserStore.FAIL && rtype <= UserStore.OVERWRITE) {
            return rtype;
        }
        return c.has("norename") ? UserStore.OVERWRITE : UserStore.RENAME;
    }

    /** The block md5s of block_list in lower case, or null when it is not a JSON array. */
    private static JSONArray blockList(Call c) {
        try {
            JSONArray given = new JSONArray(c.param("block_list", "[]"));
            JSONArray lower = new JSONArray();
            for (int i = 0; i < given.length(); i++) {
                lower.put(given.getString(i).toLowerCase(Locale.ROOT));
            }
            return lower;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Answers in block_list the md5s of the blocks still to be uploaded (none for a rapid upload). */
    private void precreate(Call c, UserStore u) throws Exception {
        JSONArray blocks = blockList(c);
        if (UserStore.norm(c.param("path")) == null || blocks == null) {
            c.errno(2);
            return;
        }
        if (u.used() + c.longParam("size", 0) > u.quota()) {
            c.errno(-10);
            return;
        }
        JSONArray given = new JSONArray(c.param("block_list", "[]"));
        JSONArray needed = new JSONArray();
        if (u.findByBlocks(blocks) == null) {
            for (int i = 0; i < blocks.length(); i++) {
                if (!u.block(blocks.getString(i)).isFile()) {
                    needed.put(given.getString(i));
                }
            }
        }
        c.json(200, Call.obj("errno", 0, "block_list", needed, "return_type", needed.length() == 0 ? 2 : 1,
                "path", UserStore.norm(c.param("path"))));
    }

    /** A directory (isdir=1), or a file joined from the uploaded blocks of block_list. */
    private void create(Call c, UserStore u) throws Exception {
        String path = UserStore.norm(c.param("path"));
        JSONArray blocks = blockList(c);
        long ctime = c.longParam("local_ctime", 0);
        long mtime = c.longParam("local_mtime", 0);
        if (path == null || "/".equals(path)) {
            c.errno(c.param("path", "").isEmpty() ? 2 : -7);
            return;
        }
        String made;
        try {
            if (c.intParam("isdir", 0) == 1) {
                made = u.mkdir(path, ondup(c), ctime, mtime);
            } else if (blocks == null) {
                c.errno(2);
                return;
            } else {
                File tmp = join(u, blocks);
                if (tmp == null) {
                    c.errno(31363);
                    return;
                }
                made = u.commitFile(path, tmp, UserStore.digest(tmp), ctime, mtime, ondup(c));
                for (int i = 0; i < blocks.length(); i++) {
                    u.block(blocks.getString(i)).delete();
                }
            }
        } catch (UserStore.Fail f) {
            c.errno(f.errno);
            return;
        }
        JSONObject f = u.fileJson(made);
        f.put("errno", 0).put("ctime", f.getLong("server_ctime")).put("mtime", f.getLong("server_mtime"))
                .put("name", made);
        c.json(200, f);
    }

    /** The blocks joined into a temp file (or a copy of a file of the same blocks); null if one is missing. */
    private static File join(UserStore u, JSONArray blocks) throws Exception {
        File tmp = u.tempFile();
        String same = u.findByBlocks(blocks);
        if (same != null && blocks.length() > 0) {
            java.nio.file.Files.copy(u.disk(same).toPath(), tmp.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return tmp;
        }
        OutputStream out = new FileOutputStream(tmp);
        try {
            for (int i = 0; i < blocks.length(); i++) {
                File block = u.block(blocks.getString(i));
                if (!block.isFile()) {
                    out.close();
                    tmp.delete();
                    return null;
                }
                java.nio.file.Files.copy(block.toPath(), out);
            }
        } finally {
            out.close();
        }
        return tmp;
    }

    // ------------------------------------------------------------------ file manager

    /** opera=delete ([path...]), move/copy ([{path,dest,newname}...]), rename ([{path,newname}...]). */
    private void fileManager(Call c, UserStore u) throws Exception {
        String opera = c.param("opera", "");
        JSONArray items;
        try {
            items = new JSONArray(c.param("filelist", ""));
        } catch (JSONException e) {
            c.errno(2);
            return;
        }
        if (!"delete".equals(opera) && !"move".equals(opera) && !"copy".equals(opera) && !"rename".equals(opera)) {
            c.errno(2);
            return;
        }
        JSONArray info = new JSONArray();
        boolean failed = false;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String from = item == null ? items.optString(i) : item.optString("path");
            JSONObject result = Call.obj("errno", 0, "path", from);
            try {
                String src = UserStore.norm(from);
                if ("delete".equals(opera)) {
                    u.delete(src);
                } else {
                    String newName = item == null ? "" : item.optString("newname", "");
                    String dir = "rename".equals(opera) || item == null ? (src == null ? null : UserStore.parent(src))
                            : UserStore.norm(item.optString("dest"));
                    if (newName.isEmpty() && src != null) {
                        newName = UserStore.name(src);
                    }
                    if (dir == null || !UserStore.validName(newName)) {
                        throw new UserStore.Fail(-7);
                    }
                    String dest = u.move(src, UserStore.join(dir, newName), "copy".equals(opera));
                    result.put("to", dest);
                }
            } catch (UserStore.Fail f) {
                result.put("errno", f.errno);
                failed = true;
            }
            info.put(result);
        }
        c.json(200, Call.obj("errno", failed ? 12 : 0, "info", info));
    }
}
