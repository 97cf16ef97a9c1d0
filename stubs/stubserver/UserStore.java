/* Stands in for the cloud-disk server: the files and records of one user, kept in one folder. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One user's cloud disk in the folder {@code <data>/<uk>}: the tree itself under files/ (a real
 * folder tree, the user's "/" being files/), uploaded blocks by md5 under blocks/, and state.json
 * with what the disk cannot hold: fs_id, times, md5 and block md5s of each entry, the change log
 * behind filediff, and the records of shares, offline tasks, settings, locks, contacts and SMS.
 * Files put into files/ by hand are picked up (and logged as changes) when first seen.
 * <p>
 * Methods are synchronized on the store; the handlers that edit a section of the state
 * ({@link #section}) hold the store's lock while they do and then call {@link #changed}.
 */
final class UserStore {

    /** Block size of the upload protocol (4 MiB). */
    static final int BLOCK = 4 * 1024 * 1024;

    static final int FAIL = 0;
    static final int RENAME = 1;
    static final int RENAME_IF_DIFFERENT = 2;
    static final int OVERWRITE = 3;

    /** Changes kept for filediff; older cursors get a reset. */
    private static final int LOG_LIMIT = 20000;

    private static final String[][] CATEGORIES = {
        {},
        {"mp4", "3gp", "avi", "mkv", "mov", "rmvb", "rm", "flv", "wmv", "mpg", "mpeg", "m4v", "ts", "webm", "asf",
            "vob", "f4v"},
        {"mp3", "wav", "wma", "aac", "flac", "ape", "ogg", "m4a", "amr", "mid", "midi", "ra"},
        {"jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff", "ico", "heic"},
        {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "rtf", "wps", "et", "dps", "csv", "epub",
            "chm", "umd", "md", "xml", "html", "htm", "log"},
        {"apk", "exe", "ipa", "msi", "dmg", "deb"},
        {},
        {"torrent"},
    };

    /** An operation refused with a netdisk errno (-7 bad name, -8 exists, -9 missing, -10 full...). */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        final int errno;

        Fail(int errno) {
            super(Call.message(errno));
            this.errno = errno;
        }
    }

    /** md5 of a whole content, md5s of its 4 MiB blocks, and its size. */
    static final class Sums {
        String md5;
        JSONArray blocks = new JSONArray();
        long size;
    }

    final long uk;

    private final CloudServer server;

    private final File root;

    private final File blockDir;

    private final File tmpDir;

    private final File stateFile;

    private JSONObject state;

    private JSONObject metas;

    private JSONArray log;

    private boolean dirty;

    UserStore(CloudServer server, File dir, long uk) throws IOException, JSONException {
        this.server = server;
        this.uk = uk;
        root = new File(dir, "files");
        blockDir = new File(dir, "blocks");
        tmpDir = new File(dir, "tmp");
        stateFile = new File(dir, "state.json");
        for (File f : new File[] {root, blockDir, tmpDir}) {
            if (!f.isDirectory() && !f.mkdirs()) {
                throw new IOException("cannot create " + f);
            }
        }
        state = stateFile.isFile()
                ? new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8))
                : new JSONObject().put("uk", uk);
        metas = section("meta");
        log = state.optJSONArray("log");
        if (log == null) {
            log = new JSONArray();
            state.put("log", log);
        }
    }

    // ------------------------------------------------------------------ state

    /** The named object of the state, created empty when missing. */
    synchronized JSONObject section(String name) throws JSONException {
        JSONObject section = state.optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            state.put(name, section);
        }
        return section;
    }

    /** The next value of a counter of the state (1, 2, ...). */
    synchronized long next(String counter) throws JSONException {
        long value = state.optLong(counter, 1);
        state.put(counter, value + 1);
        dirty = true;
        return value;
    }

    synchronized void changed() {
        dirty = true;
    }

    /** Writes state.json if anything changed since the last write. */
    synchronized void flush() throws IOException {
        if (!dirty) {
            return;
        }
        File tmp = new File(stateFile.getPath() + ".tmp");
        Files.write(tmp.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        dirty = false;
    }

    // ------------------------------------------------------------------ paths

    /** "/a//b/" as "/a/b"; null for a relative path, "." or "..", or a name the service refuses. */
    static String norm(String path) {
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!validName(segment)) {
                return null;
            }
            sb.append('/').append(segment);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    static boolean validName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && !name.matches(".*[/\\\\?|\"<>:*\\x00].*")
                && name.getBytes(StandardCharsets.UTF_8).length <= 255;
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String join(String dir, String name) {
        return "/".equals(dir) ? "/" + name : dir + "/" + name;
    }

    /** 1 video, 2 music, 3 picture, 4 document, 5 application, 6 other, 7 torrent. */
    static int category(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (int i = 1; i < CATEGORIES.length; i++) {
            if (Arrays.asList(CATEGORIES[i]).contains(ext)) {
                return i;
            }
        }
        return 6;
    }

    static String contentType(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "webp": return "image/webp";
            case "txt": return "text/plain; charset=UTF-8";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }

    /** The disk file of a cloud path. */
    File disk(String path) {
        return "/".equals(path) ? root : new File(root, path.substring(1));
    }

    synchronized boolean isDir(String path) {
        return disk(path).isDirectory();
    }

    /** A new empty file to write into before {@link #commitFile}. */
    File tempFile() throws IOException {
        return File.createTempFile("upload", ".part", tmpDir);
    }

    File block(String md5) {
        return new File(blockDir, md5.toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ entries

    /**
     * The record of an entry (null for "/" and for what does not exist). Entries met for the first
     * time, or changed behind the store's back, get their record (and md5s) made here.
     */
    synchronized JSONObject meta(String path) throws JSONException, IOException {
        if (path == null || "/".equals(path)) {
            return null;
        }
        File f = disk(path);
        JSONObject m = metas.optJSONObject(path);
        if (!f.exists()) {
            if (m != null) {
                metas.remove(path);
                logChange(path, m);
            }
            return null;
        }
        int isDir = f.isDirectory() ? 1 : 0;
        if (m == null || m.optInt("isdir") != isDir) {
            long t = f.lastModified() / 1000;
            m = Call.obj("fs_id", next("nextFsId"), "isdir", isDir, "ctime", t, "mtime", t,
                    "local_ctime", t, "local_mtime", t);
            metas.put(path, m);
            logChange(path, m);
        }
        if (isDir == 0 && (m.optLong("size", -1) != f.length() || m.optLong("lm") != f.lastModified())) {
            Sums sums = digest(f);
            boolean known = m.has("size");
            m.put("size", sums.size).put("lm", f.lastModified()).put("md5", sums.md5).put("blocks", sums.blocks);
            if (known) {
                m.put("mtime", f.lastModified() / 1000);
                logChange(path, m);
            }
            dirty = true;
        }
        return m;
    }

    /** Brings the records in line with the disk (entries added or removed by hand get logged). */
    synchronized void sync() throws JSONException, IOException {
        List<String> known = new ArrayList<String>();
        Iterator<String> keys = metas.keys();
        while (keys.hasNext()) {
            known.add(keys.next());
        }
        known.addAll(list("/", true));
        for (String p : known) {
            meta(p);
        }
    }

    /** The entry as the API shows a file (File of the client's model), or null. */
    synchronized JSONObject fileJson(String path) throws JSONException, IOException {
        JSONObject m = meta(path);
        if (m == null) {
            return null;
        }
        boolean dir = m.getInt("isdir") == 1;
        JSONObject json = Call.obj("fs_id", m.getLong("fs_id"), "path", path, "server_filename", name(path),
                "isdir", m.getInt("isdir"), "size", dir ? 0 : m.getLong("size"),
                "server_ctime", m.getLong("ctime"), "server_mtime", m.getLong("mtime"),
                "local_ctime", m.getLong("local_ctime"), "local_mtime", m.getLong("local_mtime"),
                "category", dir ? 6 : category(name(path)), "property", 0, "isdelete", 0);
        if (!dir) {
            json.put("md5", m.getString("md5"));
        }
        return json;
    }

    /** The entries of a directory (sorted by name), or of its whole subtree (pre-order). */
    synchronized List<String> list(String dir, boolean recursive) {
        List<String> paths = new ArrayList<String>();
        String[] names = disk(dir).list();
        if (names != null) {
            Arrays.sort(names);
            for (String n : names) {
                String child = join(dir, n);
                paths.add(child);
                if (recursive && disk(child).isDirectory()) {
                    paths.addAll(list(child, true));
                }
            }
        }
        return paths;
    }

    /** Bytes stored in the tree. */
    synchronized long used() {
        long used = 0;
        for (String p : list("/", true)) {
            File f = disk(p);
            used += f.isFile() ? f.length() : 0;
        }
        return used;
    }

    /** Space granted by each done free-quota task (see MiscApi): 1 GiB. */
    static final long TASK_QUOTA = 1024L * 1024 * 1024;

    /** The server's space for each user, plus what the user's done free-quota tasks granted. */
    long quota() {
        JSONObject tasks = state.optJSONObject("quotatasks");
        return server.getQuota() + (tasks == null ? 0 : tasks.length() * TASK_QUOTA);
    }

    /** A file whose 4 MiB block md5s are these (a "rapid upload" source), or null. */
    synchronized String findByBlocks(JSONArray blocks) throws JSONException, IOException {
        Iterator<String> keys = metas.keys();
        List<String> paths = new ArrayList<String>();
        while (keys.hasNext()) {
            paths.add(keys.next());
        }
        for (String p : paths) {
            JSONObject m = metas.optJSONObject(p);
            if (m != null && blocks.toString().equals(String.valueOf(m.optJSONArray("blocks")))) {
                m = meta(p);
                if (m != null && blocks.toString().equals(String.valueOf(m.optJSONArray("blocks")))) {
                    return p;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ changes

    /** Makes the directory and its missing parents; -7 when one of them is a file. */
    synchronized String mkdir(String path, int ondup, long localCtime, long localMtime)
            throws Fail, JSONException, IOException {
        if (path == null || "/".equals(path)) {
            throw new Fail(-7);
        }
        if (disk(path).exists() && ondup == OVERWRITE) {
            if (disk(path).isDirectory()) {
                return path;
            }
            throw new Fail(-8);
        }
        path = target(path, ondup);
        ensureDirs(parent(path));
        if (!disk(path).mkdir()) {
            throw new Fail(-7);
        }
        JSONObject m = meta(path);
        if (localCtime > 0) {
            m.put("local_ctime", localCtime);
        }
        if (localMtime > 0) {
            m.put("local_mtime", localMtime);
        }
        return path;
    }

    /**
     * Puts the content (a {@link #tempFile}, moved away) at path; the answer is the path used,
     * which differs from path after a rename for ondup RENAME.
     */
    synchronized String commitFile(String path, File content, Sums sums, long localCtime, long localMtime,
            int ondup) throws Fail, JSONException, IOException {
        try {
            if (path == null || "/".equals(path)) {
                throw new Fail(-7);
            }
            JSONObject old = meta(path);
            if (old != null && ondup == RENAME_IF_DIFFERENT && sums.md5.equals(old.optString("md5"))) {
                return path;
            }
            path = target(path, ondup);
            File dest = disk(path);
            if (dest.isDirectory()) {
                throw new Fail(-8);
            }
            long replaced = dest.isFile() ? dest.length() : 0;
            if (used() - replaced + sums.size > quota()) {
                throw new Fail(-10);
            }
            ensureDirs(parent(path));
            Files.move(content.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            long now = System.currentTimeMillis() / 1000;
            JSONObject m = metas.optJSONObject(path);
            if (m == null) {
                m = Call.obj("fs_id", next("nextFsId"), "isdir", 0, "ctime", now);
                metas.put(path, m);
            }
            m.put("mtime", now).put("size", sums.size).put("lm", dest.lastModified()).put("md5", sums.md5)
                    .put("blocks", sums.blocks).put("local_ctime", localCtime > 0 ? localCtime : now)
                    .put("local_mtime", localMtime > 0 ? localMtime : now);
            logChange(path, m);
            return path;
        } finally {
            if (content.exists() && !content.delete()) {
                content.deleteOnExit();
            }
        }
    }

    /** Deletes the entry and all under it; -9 when it is missing. */
    synchronized void delete(String path) throws Fail, JSONException, IOException {
        if (path == null || "/".equals(path)) {
            throw new Fail(-7);
        }
        if (!disk(path).exists()) {
            throw new Fail(-9);
        }
        Map<String, JSONObject> gone = subtree(path);
        deleteTree(disk(path));
        for (Map.Entry<String, JSONObject> e : gone.entrySet()) {
            metas.remove(e.getKey());
            logChange(e.getKey(), e.getValue());
        }
    }

    /** Moves (or copies) the entry to the full path dest, making dest's parents as needed. */
    synchronized String move(String src, String dest, boolean copy) throws Fail, JSONException, IOException {
        if (src == null || dest == null || "/".equals(src) || "/".equals(dest) || dest.startsWith(src + "/")) {
            throw new Fail(-7);
        }
        if (!disk(src).exists()) {
            throw new Fail(-9);
        }
        if (src.equals(dest) && !copy) {
            return dest;
        }
        if (disk(dest).exists()) {
            throw new Fail(-8);
        }
        Map<String, JSONObject> entries = subtree(src);
        if (copy) {
            long size = 0;
            for (JSONObject m : entries.values()) {
                size += m.optLong("size");
            }
            if (used() + size > quota()) {
                throw new Fail(-10);
            }
        }
        ensureDirs(parent(dest));
        if (copy) {
            copyTree(disk(src), disk(dest));
        } else {
            Files.move(disk(src).toPath(), disk(dest).toPath());
        }
        for (Map.Entry<String, JSONObject> e : entries.entrySet()) {
            String to = dest + e.getKey().substring(src.length());
            JSONObject m = new JSONObject(e.getValue().toString());
            if (copy) {
                m.put("fs_id", next("nextFsId")).put("ctime", System.currentTimeMillis() / 1000);
            } else {
                metas.remove(e.getKey());
                logChange(e.getKey(), m);
            }
            if (m.getInt("isdir") == 0) {
                m.put("lm", disk(to).lastModified());
            }
            metas.put(to, m);
            logChange(to, m);
        }
        return dest;
    }

    /**
     * Copies the entry src of another user's store to the full path dest of this one (share
     * transfer): -30 when dest exists, -32 when the space does not suffice.
     */
    String importFrom(UserStore owner, String src, String dest) throws Fail, JSONException, IOException {
        Map<String, JSONObject> entries;
        synchronized (owner) {
            if (src == null || !owner.disk(src).exists()) {
                throw new Fail(-9);
            }
            entries = owner.subtree(src);
        }
        synchronized (this) {
            if (dest == null || "/".equals(dest)) {
                throw new Fail(-7);
            }
            if (disk(dest).exists()) {
                throw new Fail(-30);
            }
            long size = 0;
            for (JSONObject m : entries.values()) {
                size += m.optLong("size");
            }
            if (used() + size > quota()) {
                throw new Fail(-32);
            }
            ensureDirs(parent(dest));
            for (Map.Entry<String, JSONObject> e : entries.entrySet()) {
                String to = dest + e.getKey().substring(src.length());
                if (e.getValue().getInt("isdir") == 1) {
                    mkdir(to, OVERWRITE, 0, 0);
                } else {
                    File tmp = tempFile();
                    Files.copy(owner.disk(e.getKey()).toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    commitFile(to, tmp, digest(tmp), e.getValue().optLong("local_ctime"),
                            e.getValue().optLong("local_mtime"), OVERWRITE);
                }
            }
            return dest;
        }
    }

    /** The records of the entry and everything under it, parents first. */
    private Map<String, JSONObject> subtree(String path) throws JSONException, IOException {
        Map<String, JSONObject> entries = new LinkedHashMap<String, JSONObject>();
        entries.put(path, meta(path));
        if (disk(path).isDirectory()) {
            for (String p : list(path, true)) {
                JSONObject m = meta(p);
                if (m != null) {
                    entries.put(p, m);
                }
            }
        }
        return entries;
    }

    /** The path to write to: path itself when free (or to be overwritten), else a free "name(n)". */
    private String target(String path, int ondup) throws Fail {
        if (!disk(path).exists() || ondup == OVERWRITE) {
            return path;
        }
        if (ondup != RENAME && ondup != RENAME_IF_DIFFERENT) {
            throw new Fail(-8);
        }
        String name = name(path);
        int dot = disk(path).isDirectory() ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = join(parent(path), base + "(" + i + ")" + ext);
            if (!disk(candidate).exists()) {
                return candidate;
            }
        }
    }

    private void ensureDirs(String dir) throws Fail, JSONException, IOException {
        if ("/".equals(dir)) {
            return;
        }
        ensureDirs(parent(dir));
        File f = disk(dir);
        if (!f.exists() && !f.mkdir()) {
            throw new Fail(-7);
        }
        if (!f.isDirectory()) {
            throw new Fail(-7);
        }
        meta(dir);
    }

    private static void deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        Files.deleteIfExists(f.toPath());
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdir()) {
                throw new IOException("cannot create " + to);
            }
            String[] names = from.list();
            for (String n : names == null ? new String[0] : names) {
                copyTree(new File(from, n), new File(to, n));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    // ------------------------------------------------------------------ change log

    private void logChange(String path, JSONObject m) throws JSONException {
        long seq = state.optLong("seq") + 1;
        state.put("seq", seq);
        log.put(Call.obj("s", seq, "p", path, "f", m.optLong("fs_id"), "d", m.optInt("isdir")));
        if (log.length() > LOG_LIMIT) {
            JSONArray kept = new JSONArray();
            for (int i = log.length() - LOG_LIMIT / 2; i < log.length(); i++) {
                kept.put(log.get(i));
            }
            log = kept;
            state.put("log", log);
            state.put("logBase", kept.getJSONObject(0).getLong("s") - 1);
        }
        dirty = true;
    }

    /**
     * The paths changed after cursor, each with its last log record, up to limit paths; next[0]
     * gets the cursor after them. Null when cursor is no point of the kept log (a reset).
     */
    synchronized LinkedHashMap<String, JSONObject> changes(String cursor, int limit, long[] next)
            throws JSONException {
        long from;
        try {
            from = Long.parseLong(cursor);
        } catch (RuntimeException e) {
            return null;
        }
        long seq = state.optLong("seq");
        if (from < state.optLong("logBase") || from > seq) {
            return null;
        }
        LinkedHashMap<String, JSONObject> changed = new LinkedHashMap<String, JSONObject>();
        next[0] = from;
        for (int i = 0; i < log.length(); i++) {
            JSONObject record = log.getJSONObject(i);
            if (record.getLong("s") <= from) {
                continue;
            }
            String p = record.getString("p");
            if (changed.size() >= limit && !changed.containsKey(p)) {
                break;
            }
            changed.remove(p);
            changed.put(p, record);
            next[0] = record.getLong("s");
        }
        return changed;
    }

    /** The current point of the change log. */
    synchronized String cursor() {
        return String.valueOf(state.optLong("seq"));
    }

    // ------------------------------------------------------------------ content

    /** Copies in to out, computing the md5s of the content and of its 4 MiB blocks. */
    static Sums copy(InputStream in, OutputStream out) throws IOException {
        Sums sums = new Sums();
        try {
            MessageDigest whole = MessageDigest.getInstance("MD5");
            MessageDigest block = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            long inBlock = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                int off = 0;
                while (off < read) {
                    int n = (int) Math.min(read - off, BLOCK - inBlock);
                    block.update(buffer, off, n);
                    whole.update(buffer, off, n);
                    if (out != null) {
                        out.write(buffer, off, n);
                    }
                    off += n;
                    inBlock += n;
                    sums.size += n;
                    if (inBlock == BLOCK) {
                        sums.blocks.put(hex(block.digest()));
                        inBlock = 0;
                    }
                }
            }
            if (inBlock > 0) {
                sums.blocks.put(hex(block.digest()));
            }
            sums.md5 = hex(whole.digest());
            return sums;
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static Sums digest(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return copy(in, null);
        } finally {
            in.close();
        }
    }

    /** Writes the bytes into a new {@link #tempFile} and returns their sums with it. */
    Sums write(byte[] data, File tmp) throws IOException {
        OutputStream out = new FileOutputStream(tmp);
        try {
            return copy(new java.io.ByteArrayInputStream(data), out);
        } finally {
            out.close();
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
