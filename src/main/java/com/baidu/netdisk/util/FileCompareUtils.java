package com.baidu.netdisk.util;

/**
 * Comparisons of server file entries with local files, on top of {@link PathUtils}.
 */
public final class FileCompareUtils {

    private FileCompareUtils() {
    }

    /**
     * @param isDir the server's isdir flag (1 for a directory)
     */
    public static boolean isDirectory(int isDir) {
        return PathUtils.isDirectory(isDir);
    }

    /**
     * The directory holding a server path, ending in "/": "/a/b.txt" gives "/a/".
     */
    public static String getParentPath(String path) {
        return PathUtils.getParentPath(path);
    }

    /**
     * Whether a cached local copy must be fetched again: true when it is missing, or its
     * modification time differs from lastModifyTime (ms) by more than a second.
     */
    public static boolean isLocalFileOutdated(String localPath, long lastModifyTime) {
        return PathUtils.isLocalFileOutdated(localPath, lastModifyTime);
    }
}
