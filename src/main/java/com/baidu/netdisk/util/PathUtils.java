package com.baidu.netdisk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk_ss.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for cloud paths ("/dir/name", parent paths ending in "/") and local paths: splitting
 * and joining, extensions, icons, the isdir flag of the server, local copies of cloud files.
 */
public final class PathUtils {
    private static final String TAG = "PathUtils";

    private static final String SEPARATOR = "/";

    /** Shown instead of the path of the primary external storage. */
    private static final String SDCARD_DISPLAY_NAME = "SD卡";

    /** Characters a local file name may not hold. */
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private PathUtils() {
    }

    // ---------------------------------------------------------------- the server's isdir flag

    /**
     * True for the server's directory flag 1 (any nonzero value).
     */
    public static boolean isDirectory(int isDir) {
        return isDir != 0;
    }

    /** Same as {@link #isDirectory(int)}. */
    public static boolean isFolderType(int isDir) {
        return isDirectory(isDir);
    }

    /** Same as {@link #isDirectory(int)}. */
    public static boolean convertDirFlag(int isDir) {
        return isDirectory(isDir);
    }

    /** Same as {@link #isDirectory(int)}. */
    public static boolean toDirFlag(int isDir) {
        return isDirectory(isDir);
    }

    /** Same as {@link #isDirectory(int)}. */
    public static boolean toFileType(int isDir) {
        return isDirectory(isDir);
    }

    // ---------------------------------------------------------------- cloud paths

    /**
     * Back slashes become "/" and runs of "/" collapse into one: "/a//b\\c" gives "/a/b/c". Null
     * stays null.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String result = path.replace('\\', '/');
        while (result.contains("//")) {
            result = result.replace("//", "/");
        }
        return result;
    }

    /**
     * The last segment of a path: "/a/b.txt" gives "b.txt", "/a/b/" gives "b", "/" gives "". A
     * path without "/" is returned as is; null gives "".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        while (p.length() > 1 && p.endsWith(SEPARATOR)) {
            p = p.substring(0, p.length() - 1);
        }
        if (SEPARATOR.equals(p)) {
            return "";
        }
        int index = p.lastIndexOf('/');
        return index < 0 ? p : p.substring(index + 1);
    }

    /**
     * The name of a row: name itself when it is not empty, else the last segment of path.
     */
    public static String getFileName(String path, String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return getFileName(path);
    }

    /** Same as {@link #getFileName(String, String)}. */
    public static String extractName(String fullPath, String name) {
        return getFileName(fullPath, name);
    }

    /**
     * The directory holding path, ending in "/": "/a/b.txt" gives "/a/", "/b.txt" gives "/". A
     * path without "/" gives "/"; null gives null.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        String p = normalizePath(path);
        while (p.length() > 1 && p.endsWith(SEPARATOR)) {
            p = p.substring(0, p.length() - 1);
        }
        int index = p.lastIndexOf('/');
        if (index < 0) {
            return SEPARATOR;
        }
        return p.substring(0, index + 1);
    }

    /**
     * The name of a directory path for a title: "/a/b" and "/a/b/" give "b".
     */
    public static String getDirName(String path) {
        return getFileName(path);
    }

    /**
     * Joins a directory and a name with exactly one "/": ("/a", "b") and ("/a/", "/b") give
     * "/a/b", ("/", "b") gives "/b". An empty name gives the directory.
     */
    public static String concatPath(String dir, String name) {
        if (TextUtils.isEmpty(name)) {
            return dir;
        }
        if (TextUtils.isEmpty(dir)) {
            return name;
        }
        String d = dir.endsWith(SEPARATOR) ? dir.substring(0, dir.length() - 1) : dir;
        String n = name.startsWith(SEPARATOR) ? name.substring(1) : name;
        return d + SEPARATOR + n;
    }

    /** Same as {@link #concatPath(String, String)}. */
    public static String buildPath(String dir, String name) {
        return concatPath(dir, name);
    }

    /** Same as {@link #concatPath(String, String)}. */
    public static String joinPath(String dir, String name) {
        return concatPath(dir, name);
    }

    /**
     * The full cloud path of a file list row from its path column and its name. The path column
     * may already be the full path ("/a/b.txt" with "b.txt" gives "/a/b.txt") or the directory
     * ("/a/" or "/a" with "b.txt" gives "/a/b.txt").
     */
    public static String buildFullPath(String path, String name) {
        if (TextUtils.isEmpty(path)) {
            return TextUtils.isEmpty(name) ? SEPARATOR : concatPath(SEPARATOR, name);
        }
        if (TextUtils.isEmpty(name) || path.equals(name) || path.endsWith(SEPARATOR + name)) {
            return path;
        }
        return concatPath(path, name);
    }

    /** Same as {@link #buildFullPath(String, String)}. */
    public static String resolvePath(String path, String name) {
        return buildFullPath(path, name);
    }

    /**
     * The name to show for a row: the file name, or the last segment of path when it has none.
     */
    public static String getLocalizedName(String path, String name) {
        return getFileName(path, name);
    }

    // ---------------------------------------------------------------- names and extensions

    /**
     * The extension with its dot and in its own case: "a.JPG" gives ".JPG". A name without a dot
     * in its last segment, or ending in a dot, gives ""; so does null.
     */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot);
    }

    /** Same as {@link #getFileExtension(String)}. */
    public static String getExtension(String name) {
        return getFileExtension(name);
    }

    /**
     * name with every character a local file system refuses replaced by "_"; null or empty gives
     * "_".
     */
    public static String sanitizeFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "_";
        }
        StringBuilder builder = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            builder.append(ILLEGAL_NAME_CHARS.indexOf(c) >= 0 || c < 0x20 ? '_' : c);
        }
        return builder.toString().trim();
    }

    /**
     * The display name of a local file path: its last segment.
     */
    public static String getDisplayName(String path) {
        return getFileName(path);
    }

    /**
     * The display name of a storage root: "SD卡" for the primary external storage, else its last
     * segment.
     */
    public static String getDisplayPath(String path) {
        if (path == null) {
            return "";
        }
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        if (trimEnd(path).equals(trimEnd(sdcard))) {
            return SDCARD_DISPLAY_NAME;
        }
        return getFileName(path);
    }

    /**
     * A local directory as shown in the settings: the primary external storage part is replaced
     * by "SD卡", e.g. "/sdcard/BaiduNetdisk" gives "SD卡/BaiduNetdisk".
     */
    public static String getDisplayPath(Context context, String path) {
        if (path == null) {
            return "";
        }
        String sdcard = trimEnd(Environment.getExternalStorageDirectory().getPath());
        if (path.startsWith(sdcard)) {
            return SDCARD_DISPLAY_NAME + path.substring(sdcard.length());
        }
        return path;
    }

    // ---------------------------------------------------------------- icons

    /**
     * The list icon of a file: the folder icon for a directory, else the icon of the name's
     * extension (see FileTypeMapper). path and viewMode are not needed for the choice.
     */
    public static int getIconResId(String name, boolean isDir, String path, int viewMode) {
        if (isDir) {
            return R.drawable.icon_list_folder;
        }
        String fileName = TextUtils.isEmpty(name) ? getFileName(path) : name;
        Integer resId = FileTypeMapper.getIconResId(fileName);
        return resId == null ? R.drawable.icon_list_unknown : resId.intValue();
    }

    /** Same as {@link #getIconResId(String, boolean, String, int)}. */
    public static int getFileIconResId(String name, boolean isDir, String path, int viewMode) {
        return getIconResId(name, isDir, path, viewMode);
    }

    /** Same as {@link #getIconResId(String, boolean, String, int)}. */
    public static int getFileIconRes(String name, boolean isDir, String path, int viewMode) {
        return getIconResId(name, isDir, path, viewMode);
    }

    /** Same as {@link #getIconResId(String, boolean, String, int)}. */
    public static int getDefaultIconRes(String name, boolean isDir, String path, int viewMode) {
        return getIconResId(name, isDir, path, viewMode);
    }

    // ---------------------------------------------------------------- local paths and files

    /**
     * A local path from a stored one: a "file://" uri becomes its decoded path, anything else is
     * returned as is.
     */
    public static String resolveLocalPath(String localPath) {
        if (localPath == null) {
            return null;
        }
        if (localPath.startsWith("file://")) {
            String decoded = Uri.parse(localPath).getPath();
            return decoded == null ? localPath.substring("file://".length()) : decoded;
        }
        return localPath;
    }

    /** Same as {@link #resolveLocalPath(String)}. */
    public static String resolvePath(String localPath) {
        return resolveLocalPath(localPath);
    }

    /**
     * The directory part of a local path, normalized and ending in "/": "/sd/dl//docs/a.txt" gives
     * "/sd/dl/docs/". Null gives "".
     */
    public static String normalizeDirectory(String path) {
        if (path == null) {
            return "";
        }
        String p = normalizePath(resolveLocalPath(path));
        int index = p.lastIndexOf('/');
        return index < 0 ? "" : p.substring(0, index + 1);
    }

    /**
     * Whether two paths name the same file once normalized and without a trailing "/".
     */
    public static boolean isSamePath(String path1, String path2) {
        if (path1 == null || path2 == null) {
            return path1 == path2;
        }
        return trimEnd(normalizePath(resolveLocalPath(path1))).equals(trimEnd(normalizePath(resolveLocalPath(path2))));
    }

    /**
     * The local file a resource url is saved as: its last path segment (without query) in dir,
     * made safe as a file name.
     */
    public static String buildLocalPath(String dir, String url) {
        String name = null;
        if (url != null) {
            Uri uri = Uri.parse(url);
            name = uri.getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                String cut = url;
                int query = cut.indexOf('?');
                if (query >= 0) {
                    cut = cut.substring(0, query);
                }
                name = getFileName(cut);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return concatPath(dir, sanitizeFileName(name));
    }

    /**
     * Whether a file can be written at path: its directory exists or can be made, and an existing
     * file there is writable.
     */
    public static boolean isPathWritable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(resolveLocalPath(path));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        if (file.exists()) {
            return file.canWrite();
        }
        return parent == null || parent.canWrite();
    }

    /**
     * Before a local file is handed to another app: makes it readable by others and tells whether
     * it can be written.
     */
    public static boolean isPathWritable(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(resolveLocalPath(path));
        if (file.exists()) {
            file.setReadable(true, false);
        }
        return isPathWritable(path);
    }

    /**
     * True when the local copy at localPath cannot be used: it is missing, or its modification
     * time differs (by more than a second) from lastModifyTime, the time recorded for it in ms. A
     * lastModifyTime of 0 or less only checks that the file exists.
     */
    public static boolean isLocalFileOutdated(String localPath, long lastModifyTime) {
        if (TextUtils.isEmpty(localPath)) {
            return true;
        }
        File file = new File(resolveLocalPath(localPath));
        if (!file.exists() || file.isDirectory()) {
            return true;
        }
        if (lastModifyTime <= 0) {
            return false;
        }
        return Math.abs(file.lastModified() - lastModifyTime) > 1000;
    }

    /**
     * A usable local copy of a cloud file, or null: the local path given, then the file under the
     * download directory (default directory + server path), then the preview cache copy. A copy
     * counts when it exists and, for a known size, has that size.
     */
    public static File findLocalFile(String fileName, String localPath, String remotePath, String md5,
            long size, Context context) {
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(resolveLocalPath(localPath));
            if (isUsableCopy(file, size)) {
                return file;
            }
        }
        if (context != null && !TextUtils.isEmpty(remotePath)) {
            File file = new File(SettingUtils.getDefaultDirectory(context) + normalizePath(SEPARATOR + remotePath));
            if (isUsableCopy(file, size)) {
                return file;
            }
        }
        if (context != null && !TextUtils.isEmpty(fileName)) {
            StringBuilder cache = new StringBuilder(SettingUtils.getCacheDirectory(context));
            if (!TextUtils.isEmpty(md5)) {
                cache.append(md5).append(SEPARATOR);
            }
            cache.append(getFileName(fileName));
            File file = new File(cache.toString());
            if (isUsableCopy(file, size)) {
                return file;
            }
        }
        return null;
    }

    private static boolean isUsableCopy(File file, long size) {
        return file.exists() && file.isFile() && (size <= 0 || file.length() == size);
    }

    /**
     * Moves an existing file at filePath aside to "name(n).ext" (the first free n from 1) so a new
     * download can take its place. True when nothing is in the way any more.
     */
    public static boolean renameBackupFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(resolveLocalPath(filePath));
        if (!file.exists()) {
            return true;
        }
        String parent = file.getParent();
        String name = file.getName();
        String ext = getFileExtension(name);
        String base = name.substring(0, name.length() - ext.length());
        for (int i = 1; i < 10000; i++) {
            File target = new File(parent, base + "(" + i + ")" + ext);
            if (!target.exists()) {
                boolean renamed = file.renameTo(target);
                NetdiskLog.debug(TAG, "backup " + file + " -> " + target + ": " + renamed);
                return renamed;
            }
        }
        return false;
    }

    /**
     * Copies the file at src to dst, creating dst's directory. True on success; a failed copy
     * leaves no partial dst behind.
     */
    public static boolean copyFile(Context context, String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        File srcFile = new File(resolveLocalPath(src));
        File dstFile = new File(resolveLocalPath(dst));
        if (!srcFile.isFile()) {
            return false;
        }
        if (srcFile.getAbsolutePath().equals(dstFile.getAbsolutePath())) {
            return true;
        }
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            NetdiskLog.warn(TAG, "copy " + src + " -> " + dst, e);
            closeQuietly(out);
            out = null;
            dstFile.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    // ---------------------------------------------------------------- file list rows

    /**
     * The cloud file of the current row of a file list cursor (cachefilelist columns, read by
     * name, so any projection holding them works). A row without a name takes the last segment of
     * its server path.
     */
    public static com.baidu.netdisk.download.CloudFile toCloudFile(Cursor cursor) {
        String serverPath = getString(cursor, FileSystemContract.Files.SERVER_PATH);
        String name = getString(cursor, FileSystemContract.Files.FILE_NAME);
        com.baidu.netdisk.download.CloudFile file = new com.baidu.netdisk.download.CloudFile(
                parseLong(getString(cursor, FileSystemContract.Files.FID)), serverPath,
                TextUtils.isEmpty(name) ? getFileName(serverPath) : name,
                isDirectory((int) getLong(cursor, FileSystemContract.Files.ISDIR)),
                getLong(cursor, FileSystemContract.Files.FILE_SIZE),
                getString(cursor, FileSystemContract.Files.FILE_MD5));
        file.setCategory((int) getLong(cursor, FileSystemContract.Files.FILE_CATEGORY));
        file.setServerCTime(getLong(cursor, FileSystemContract.Files.SERVER_CTIME));
        file.setServerMTime(getLong(cursor, FileSystemContract.Files.SERVER_MTIME));
        file.setLocalCTime(getLong(cursor, FileSystemContract.Files.CLIENT_CTIME));
        file.setLocalMTime(getLong(cursor, FileSystemContract.Files.CLIENT_MTIME));
        return file;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    private static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Lower-case hex of bytes, e.g. an md5 digest; null gives "".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            chars[i * 2] = HEX_DIGITS[v >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[v & 0x0f];
        }
        return new String(chars);
    }

    private static String trimEnd(String path) {
        String p = path;
        while (p.length() > 1 && p.endsWith(SEPARATOR)) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                NetdiskLog.warn(TAG, "close", e);
            }
        }
    }
}
