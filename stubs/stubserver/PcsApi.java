/* Stands in for the cloud-disk server: the PCS file service (/rest/2.0/pcs/file and thumbnail). */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * /rest/2.0/pcs/file?method=upload (type=tmpfile: one block of a block upload, kept by its md5,
 * which comes back in the Content-MD5 header; otherwise a whole file put at path, ondup=overwrite
 * or newcopy), download (path, or path+uk+shareid of a share; Range supported; expired links
 * refused), locateupload, streaming (an M3U8 list naming the download) and
 * /rest/2.0/pcs/thumbnail (the stored bytes of an image). Errors are {"error_code","error_msg"}
 * with an HTTP error status: 31041 not logged in, 31023 bad parameter, 31061 exists, 31062 bad
 * name, 31064 link expired, 31066 no such file, 31112 space full.
 */
final class PcsApi implements CloudServer.Area {

    private final CloudServer server;

    PcsApi(CloudServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(Call c) throws Exception {
        boolean thumbnail = "/rest/2.0/pcs/thumbnail".equals(c.path);
        if (!thumbnail && !"/rest/2.0/pcs/file".equals(c.path)) {
            return false;
        }
        c.header("x-bs-request-id", String.valueOf(server.nextRequestId()));
        String method = thumbnail ? "thumbnail" : c.param("method", "");
        if (!"upload".equals(method) && !"download".equals(method) && !"locateupload".equals(method)
                && !"streaming".equals(method) && !"thumbnail".equals(method)) {
            c.error(400, 31023, "unknown method " + method);
            return true;
        }
        UserStore u = c.user();
        if (u == null) {
            c.error(403, 31041, "user not login");
        } else if ("upload".equals(method)) {
            upload(c, u);
        } else if ("locateupload".equals(method)) {
            String host = "127.0.0.1:" + server.getPort();
            c.json(200, Call.obj("host", host, "server", new org.json.JSONArray().put(host), "expire", 3600));
        } else if ("streaming".equals(method)) {
            streaming(c, u);
        } else {
            download(c, u, "thumbnail".equals(method));
        }
        return true;
    }

    private void upload(Call c, UserStore u) throws Exception {
        if (c.filePart == null) {
            c.error(400, 31023, "no file part");
            return;
        }
        File tmp = u.tempFile();
        UserStore.Sums sums = u.write(c.filePart, tmp);
        if ("tmpfile".equals(c.param("type"))) {
            java.nio.file.Files.move(tmp.toPath(), u.block(sums.md5).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            c.header("Content-MD5", sums.md5);
            c.json(200, Call.obj("md5", sums.md5));
            return;
        }
        String path = UserStore.norm(c.param("path"));
        String ondup = c.param("ondup", "");
        int mode = "overwrite".equals(ondup) ? UserStore.OVERWRITE
                : "newcopy".equals(ondup) ? UserStore.RENAME : UserStore.FAIL;
        try {
            String made = u.commitFile(path, tmp, sums, 0, 0, mode);
            JSONObject f = u.fileJson(made);
            c.header("Content-MD5", sums.md5);
            c.json(200, Call.obj("path", made, "size", f.getLong("size"), "ctime", f.getLong("server_ctime"),
                    "mtime", f.getLong("server_mtime"), "md5", sums.md5, "fs_id", f.getLong("fs_id"), "isdir", 0));
        } catch (UserStore.Fail f) {
            switch (f.errno) {
                case -8: c.error(400, 31061, "file already exists"); break;
                case -10: c.error(400, 31112, "exceed quota"); break;
                default: c.error(400, 31062, "file name is invalid"); break;
            }
        }
    }

    /** The file at path of the caller, or of the share uk/shareid; the image itself for a thumbnail. */
    private void download(Call c, UserStore u, boolean thumbnail) throws Exception {
        String path = UserStore.norm(c.param("path"));
        long expires = c.longParam("expires", 0);
        if (expires > 0 && expires < System.currentTimeMillis() / 1000) {
            c.error(403, 31064, "expire time");
            return;
        }
        long uk = c.longParam("uk", 0);
        UserStore owner = uk > 0 ? ShareApi.shared(server, uk, c.longParam("shareid", 0), path) : u;
        File file = owner == null || path == null ? null : owner.disk(path);
        if (file == null || !file.isFile()) {
            c.error(404, 31066, "file does not exist");
        } else if (thumbnail && UserStore.category(UserStore.name(path)) != 3) {
            c.error(400, 31023, "not an image");
        } else {
            c.file(file, UserStore.contentType(UserStore.name(path)));
        }
    }

    /** An M3U8 play list whose one item is the download of the file (credential in the address). */
    private void streaming(Call c, UserStore u) throws Exception {
        String path = UserStore.norm(c.param("path"));
        JSONObject f = path == null ? null : u.fileJson(path);
        if (f == null || f.getInt("isdir") == 1) {
            c.error(404, 31066, "file does not exist");
            return;
        }
        String link = server.baseUrl() + "/rest/2.0/pcs/file?method=download&path=" + URLEncoder.encode(path, "UTF-8")
                + "&access_token=" + URLEncoder.encode(c.token(), "UTF-8");
        String list = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10,\n"
                + link + "\n#EXT-X-ENDLIST\n";
        c.bytes(200, "application/vnd.apple.mpegurl", list.getBytes(StandardCharsets.UTF_8));
    }
}
