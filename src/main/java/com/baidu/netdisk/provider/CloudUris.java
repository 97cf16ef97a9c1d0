package com.baidu.netdisk.provider;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Uris of the cloud file cache served by {@link FileSystemProvider}, and the parts read back
 * from them. The account rides as the "bduss" query parameter; a server path is one (encoded)
 * path segment.
 * <ul>
 * <li>content://AUTHORITY/files - every cached file (match 200)</li>
 * <li>content://AUTHORITY/files/serverpath/PATH - the row of one path (201)</li>
 * <li>content://AUTHORITY/files/category/N/files - the files of a category (202)</li>
 * <li>content://AUTHORITY/files/directory/DIR/files - the contents of a directory (203)</li>
 * <li>content://AUTHORITY/files/directory/DIR - the directories in a directory (204)</li>
 * <li>content://AUTHORITY/refresh_files/directory/DIR - rows seen by a refresh (401)</li>
 * </ul>
 * Directory paths in these uris end with "/", as the parent_path column does.
 */
public final class CloudUris {

    /** The query parameter holding the account. */
    public static final String PARAM_BDUSS = "bduss";

    /** Directories first, then by name. */
    public static final String SORTBY_NAME = FileSystemContract.Files.ISDIR + " DESC, "
            + FileSystemContract.Files.FILE_NAME + " COLLATE NOCASE ASC";

    /** Directories first, then newest first. */
    public static final String SORTBY_DATE = FileSystemContract.Files.ISDIR + " DESC, "
            + FileSystemContract.Files.SERVER_MTIME + " DESC";

    /** Directories first, then largest first. */
    public static final String SORTBY_SIZE = FileSystemContract.Files.ISDIR + " DESC, "
            + FileSystemContract.Files.FILE_SIZE + " DESC";

    public static final String DEFAULT_SORT_ORDER = SORTBY_NAME;

    public static final String SORT_ORDER = SORTBY_NAME;

    private static final String FILES = "files";

    private static final String SERVER_PATH = "serverpath";

    private static final String CATEGORY = "category";

    private static final String DIRECTORY = "directory";

    private static final String FID = "fid";

    private static final String REFRESH_FILES = "refresh_files";

    private static final String STATE = "state";

    private CloudUris() {
    }

    private static Uri.Builder files() {
        return FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath(FILES);
    }

    private static Uri withAccount(Uri.Builder builder, String bduss) {
        if (!TextUtils.isEmpty(bduss)) {
            builder.appendQueryParameter(PARAM_BDUSS, bduss);
        }
        return builder.build();
    }

    /** @return the path as a directory path, ending with "/" ("/" for an empty one) */
    static String asDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return "/";
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /** @return the path without a trailing "/" (the root stays "/") */
    static String asFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return "/";
        }
        String result = path;
        while (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    // ------------------------------------------------------------------ every file

    /** @return the uri of every cached file of the account (match 200) */
    public static Uri buildUri(String bduss) {
        return withAccount(files(), bduss);
    }

    // ------------------------------------------------------------------ one path

    /** @return the uri of the row of the file or directory at the server path (match 201) */
    public static Uri buildServerPathUri(String serverPath, String bduss) {
        return withAccount(files().appendPath(SERVER_PATH).appendPath(asFile(serverPath)), bduss);
    }

    /** Same as buildServerPathUri. */
    public static Uri buildUri(String serverPath, String bduss) {
        return buildServerPathUri(serverPath, bduss);
    }

    /** Same as buildServerPathUri. */
    public static Uri buildFileUri(String serverPath, String bduss) {
        return buildServerPathUri(serverPath, bduss);
    }

    /** Same as buildServerPathUri: the row of the entry at the path. */
    public static Uri getDirectoryUri(String serverPath, String bduss) {
        return buildServerPathUri(serverPath, bduss);
    }

    /** @return the uri naming a row by its fs_id, as an insert reports it */
    public static Uri buildFidUri(String fid) {
        return files().appendPath(FID).appendPath(fid == null ? "" : fid).build();
    }

    // ------------------------------------------------------------------ directories

    /** @return the uri of the contents of a directory (match 203) */
    public static Uri buildDirUri(String directory, String bduss) {
        return withAccount(files().appendPath(DIRECTORY).appendPath(asDirectory(directory)).appendPath(FILES),
                bduss);
    }

    /** Same as buildDirUri. */
    public static Uri getPathUri(String directory, String bduss) {
        return buildDirUri(directory, bduss);
    }

    /**
     * @return the uri of the directories in a directory (match 204); inserting through it adds a
     *         row, deleting through it removes the children a refresh did not see again
     */
    public static Uri buildDirectoryUri(String directory, String bduss) {
        return withAccount(files().appendPath(DIRECTORY).appendPath(asDirectory(directory)), bduss);
    }

    /** Same as buildDirectoryUri: the folders of a directory, for the folder picker. */
    public static Uri buildFilesUri(String directory, String bduss) {
        return buildDirectoryUri(directory, bduss);
    }

    /** @return the uri of the rows a refresh of the directory has seen (match 401) */
    public static Uri buildRefreshDirectoryUri(String directory, String bduss) {
        return withAccount(FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath(REFRESH_FILES)
                .appendPath(DIRECTORY).appendPath(asDirectory(directory)), bduss);
    }

    /** @return the uri of the refresh table (match 400) */
    public static Uri buildRefreshUri(String bduss) {
        return withAccount(FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath(REFRESH_FILES), bduss);
    }

    /** @return the uri of the refreshing state of a directory (match 402) */
    public static Uri buildRefreshStateUri(String directory, String bduss) {
        return withAccount(FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath(REFRESH_FILES)
                .appendPath(DIRECTORY).appendPath(asDirectory(directory)).appendPath(STATE), bduss);
    }

    // ------------------------------------------------------------------ categories

    /** @return the uri of the files of a category (match 202) */
    public static Uri buildCategoryUri(int category, String bduss) {
        return withAccount(files().appendPath(CATEGORY).appendPath(String.valueOf(category)).appendPath(FILES),
                bduss);
    }

    /** Same as buildCategoryUri. */
    public static Uri getCategoryUri(int category, String bduss) {
        return buildCategoryUri(category, bduss);
    }

    // ------------------------------------------------------------------ reading

    /** @return the account of the uri, or null */
    public static String getBduss(Uri uri) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(PARAM_BDUSS);
    }

    private static String segment(Uri uri, int index) {
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        return segments.size() > index ? segments.get(index) : null;
    }

    /** @return the server path of a files/serverpath uri */
    public static String getServerPath(Uri uri) {
        return segment(uri, 2);
    }

    /** @return the category of a files/category uri, or -1 */
    public static int getCategory(Uri uri) {
        String value = segment(uri, 2);
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** @return the directory (ending with "/") of a files/directory or refresh_files uri */
    public static String getParentPath(Uri uri) {
        String value = segment(uri, 2);
        return value == null ? null : asDirectory(value);
    }

    /**
     * @return the path a files/serverpath or files/directory uri names (a directory without its
     *         trailing "/"), or null
     */
    public static String getFilePath(Uri uri) {
        String type = segment(uri, 1);
        String value = segment(uri, 2);
        if (value == null || !(SERVER_PATH.equals(type) || DIRECTORY.equals(type))) {
            return null;
        }
        return asFile(value);
    }
}
