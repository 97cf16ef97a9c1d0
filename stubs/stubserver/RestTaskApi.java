/* Stands in for the cloud-disk server: the offline download (rest task) service, cloud_dl. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * /rest/2.0/services/cloud_dl?method=add_task|query_task|list_task|cancel_task|delete_task.
 * A task fetches source_url into the directory save_path in the background; only addresses of
 * this machine (127.0.0.1, localhost, fetched from 127.0.0.1) are fetched, any other task fails
 * at once (status 5). Status: 0 done, 1 running, 2 system error, 3 no such resource, 5 failed,
 * 6 no space, 8 cancelled. Errors are {"error_code","error_msg"}: -6 not logged in, 36016 no such
 * task, 36020 bad address.
 */
final class RestTaskApi implements CloudServer.Area {

    private final CloudServer server;

    /** uk:task_id of the fetches in flight. */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    RestTaskApi(CloudServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(Call c) throws Exception {
        if (!"/rest/2.0/services/cloud_dl".equals(c.path)) {
            return false;
        }
        String method = c.param("method", "");
        UserStore u = c.user();
        if (u == null) {
            c.error(400, -6, "not logged in");
        } else if ("add_task".equals(method)) {
            add(c, u);
        } else if ("query_task".equals(method)) {
            JSONObject info = new JSONObject();
            synchronized (u) {
                for (String id : c.param("task_ids", "").split(",")) {
                    JSONObject task = task(u, id.trim());
                    if (!id.trim().isEmpty()) {
                        info.put(id.trim(), task == null ? Call.obj("result", 1, "status", 9) : task);
                    }
                }
            }
            c.json(200, Call.obj("task_info", info));
        } else if ("list_task".equals(method)) {
            list(c, u);
        } else if ("cancel_task".equals(method) || "delete_task".equals(method)) {
            String id = c.param("task_id", "");
            synchronized (u) {
                JSONObject task = task(u, id);
                if (task == null) {
                    c.error(400, 36016, "task not found");
                    return true;
                }
                if (task.getInt("status") == 1) {
                    task.put("status", 8).put("finish_time", System.currentTimeMillis() / 1000);
                }
                if ("delete_task".equals(method)) {
                    u.section("tasks").remove(id);
                }
                u.changed();
            }
            c.json(200, new JSONObject());
        } else {
            c.error(400, 2, "unknown method " + method);
        }
        return true;
    }

    private void add(Call c, UserStore u) throws Exception {
        final URL url;
        try {
            url = new URL(c.param("source_url", ""));
            if (!"http".equals(url.getProtocol()) && !"https".equals(url.getProtocol())) {
                throw new IOException("not http");
            }
        } catch (IOException e) {
            c.error(400, 36020, "invalid source_url");
            return;
        }
        final String dir = UserStore.norm(c.param("save_path", "/"));
        final String name = fileName(c.param("task_name"), url);
        if (dir == null) {
            c.error(400, 2, "invalid save_path");
            return;
        }
        // Only addresses on this machine are fetched in this stub; any other task is stored as
        // failed (status 5) at once and never fetched, unlike the real offline download service,
        // which fetches remote addresses.
        boolean local = "127.0.0.1".equals(url.getHost()) || "localhost".equalsIgnoreCase(url.getHost());
        long now = System.currentTimeMillis() / 1000;
        final String id;
        synchronized (u) {
            id = String.valueOf(u.next("nextTaskId"));
            u.section("tasks").put(id, Call.obj("task_id", id, "task_name", name, "source_url", url.toString(),
                    "save_path", dir, "type", c.intParam("type", 0), "rate_limit", c.intParam("rate_limit", 0),
                    "timeout", c.longParam("timeout", 0), "callback", c.param("callback", ""),
                    "status", local ? 1 : 5, "result", 0, "create_time", now, "start_time", now,
                    "finish_time", local ? 0 : now, "file_size", 0, "finished_size", 0));
            u.changed();
            if (local) {
                running.add(u.uk + ":" + id);
            }
        }
        if (local) {
            final UserStore user = u;
            server.background(new Runnable() {
                @Override
                public void run() {
                    fetch(user, id, url, UserStore.join(dir, name));
                }
            });
        }
        c.json(200, Call.obj("task_id", id, "rapid_download", 0));
    }

    private void list(Call c, UserStore u) throws Exception {
        int status = c.intParam("status", 255);
        List<JSONObject> tasks = new ArrayList<JSONObject>();
        synchronized (u) {
            Iterator<String> ids = u.section("tasks").keys();
            while (ids.hasNext()) {
                JSONObject task = task(u, ids.next());
                if (status == 255 || task.getInt("status") == status) {
                    tasks.add(task);
                }
            }
        }
        final boolean asc = c.intParam("asc", 0) != 0;
        Collections.sort(tasks, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int r = Long.compare(Long.parseLong(a.optString("task_id")), Long.parseLong(b.optString("task_id")));
                return asc ? r : -r;
            }
        });
        int start = Math.max(0, c.intParam("start", 0));
        int limit = c.intParam("limit", 10);
        JSONArray page = new JSONArray();
        for (int i = start; i < tasks.size() && page.length() < limit; i++) {
            page.put(tasks.get(i));
        }
        c.json(200, Call.obj("task_info", page, "total", tasks.size()));
    }

    /** The task record; a running task whose fetch is gone (server restarted) becomes status 2. */
    private JSONObject task(UserStore u, String id) throws JSONException {
        JSONObject task = u.section("tasks").optJSONObject(id);
        if (task != null && task.getInt("status") == 1 && !running.contains(u.uk + ":" + id)) {
            task.put("status", 2).put("finish_time", System.currentTimeMillis() / 1000);
            u.changed();
        }
        return task;
    }

    /** task_name, else the name of the path parameter of the address, else its last segment. */
    private static String fileName(String taskName, URL url) {
        String name = taskName;
        try {
            if (name == null || !UserStore.validName(name)) {
                String query = url.getQuery() == null ? "" : url.getQuery();
                for (String pair : query.split("&")) {
                    if (pair.startsWith("path=")) {
                        name = UserStore.name(URLDecoder.decode(pair.substring(5), "UTF-8"));
                    }
                }
            }
            if (name == null || !UserStore.validName(name)) {
                name = UserStore.name(URLDecoder.decode(url.getPath(), "UTF-8"));
            }
        } catch (Exception e) {
            name = null;
        }
        return name == null || !UserStore.validName(name) ? "download" : name;
    }

    /** Runs one task: GET from 127.0.0.1, store the body at path (renamed if taken). */
    private void fetch(final UserStore u, final String id, URL url, String path) {
        int status = 5;
        long fsid = 0;
        File tmp = null;
        try {
            URL local = new URL(url.getProtocol(), "127.0.0.1", url.getPort(), url.getFile());
            HttpURLConnection conn = (HttpURLConnection) local.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            int code = conn.getResponseCode();
            if (code != 200) {
                status = code == 404 ? 3 : 5;
                return;
            }
            synchronized (u) {
                task(u, id).put("file_size", Math.max(0, conn.getContentLengthLong()));
            }
            tmp = u.tempFile();
            InputStream in = conn.getInputStream();
            OutputStream counting = new FilterOutputStream(new FileOutputStream(tmp)) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    synchronized (u) {
                        try {
                            JSONObject task = u.section("tasks").optJSONObject(id);
                            if (task == null || task.optInt("status") != 1) {
                                throw new IOException("cancelled");
                            }
                            task.put("finished_size", task.optLong("finished_size") + len);
                        } catch (JSONException e) {
                            throw new IOException(e);
                        }
                    }
                }
            };
            UserStore.Sums sums;
            try {
                sums = UserStore.copy(in, counting);
            } finally {
                counting.close();
                in.close();
            }
            String made = u.commitFile(path, tmp, sums, 0, 0, UserStore.RENAME);
            fsid = u.meta(made).getLong("fs_id");
            status = 0;
        } catch (UserStore.Fail f) {
            status = f.errno == -10 ? 6 : 5;
        } catch (Exception e) {
            status = 5;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
            try {
                synchronized (u) {
                    running.remove(u.uk + ":" + id);
                    JSONObject task = u.section("tasks").optJSONObject(id);
                    if (task != null && task.getInt("status") == 1) {
                        task.put("status", status).put("fsid", fsid)
                                .put("finish_time", System.currentTimeMillis() / 1000);
                    }
                    u.changed();
                }
                u.flush();
            } catch (Exception e) {
                System.err.println("CloudServer: task " + id + ": " + e);
            }
        }
    }
}
