package com.baidu.netdisk.provider;

import android.net.Uri;

/**
 * Contract of {@link FileSystemProvider}: its authority, the tables it serves and their column
 * names, and the projections the screens read by position.
 * <p>
 * Tables: cachefilelist (the cloud file cache, {@link Files}), refresh_directory_files (the same
 * columns, rows seen during a directory refresh), userconf, backup_md5list, sms_operation_list
 * ({@link SmsRecord}) and strengthen_app_list ({@link StrengthenApp}).
 */
public final class FileSystemContract {

    /**
     * Authority of the file system provider; also the one applyBatch is called with.
     */
    public static final String AUTHORITY = "com.baidu.netdisk_ss.filesystem";

    /**
     * Same as {@link #AUTHORITY}.
     */
    public static final String CONTENT_AUTHORITY = AUTHORITY;

    /**
     * content://AUTHORITY, the root of every uri of this provider.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private FileSystemContract() {
    }

    /**
     * Columns of the cloud file cache (table cachefilelist, also refresh_directory_files).
     */
    public interface Files {
        String TABLE = "cachefilelist";
        String REFRESH_TABLE = "refresh_directory_files";

        String _ID = "_id";
        /** fs_id of the file on the server, as text */
        String FID = "fid";
        /** local transfer state */
        String STATE = "state";
        /** 1 for a directory, 0 for a file */
        String ISDIR = "isdir";
        String FILE_SIZE = "file_size";
        /** seconds */
        String SERVER_CTIME = "server_ctime";
        /** seconds */
        String SERVER_MTIME = "server_mtime";
        String CLIENT_CTIME = "client_ctime";
        String CLIENT_MTIME = "client_mtime";
        /** full path on the server, e.g. /a/b.txt */
        String SERVER_PATH = "server_path";
        String S3_HANDLE = "s3_handle";
        /** last path segment of server_path */
        String FILE_NAME = "file_name";
        String FILE_MD5 = "file_md5";
        String FILE_PROPERTY = "file_property";
        String FILE_TRUE_MD5 = "file_true_md5";
        String LOCAL_PATH = "local_path";
        /** directory holding the file, ending in "/" */
        String PARENT_PATH = "parent_path";
        /** server category: 1 video, 2 audio, 3 image, 4 document, 5 application, 6 other, 7 torrent */
        String FILE_CATEGORY = "file_category";
        String LOCAL_LAST_MODIFY_TIME = "local_last_modify_time";
    }

    /**
     * The projection of the file lists. Screens read these columns by position (3 isdir,
     * 9 server_path, 11 file_name, 17 file_category), so the order must not change.
     */
    public interface Query {
        String[] PROJECTION = {
                Files._ID,
                Files.FID,
                Files.STATE,
                Files.ISDIR,
                Files.FILE_SIZE,
                Files.SERVER_CTIME,
                Files.SERVER_MTIME,
                Files.CLIENT_CTIME,
                Files.CLIENT_MTIME,
                Files.SERVER_PATH,
                Files.S3_HANDLE,
                Files.FILE_NAME,
                Files.FILE_MD5,
                Files.FILE_PROPERTY,
                Files.FILE_TRUE_MD5,
                Files.LOCAL_PATH,
                Files.PARENT_PATH,
                Files.FILE_CATEGORY,
                Files.LOCAL_LAST_MODIFY_TIME
        };

        int _ID = 0;
        int FID = 1;
        int STATE = 2;
        int ISDIR = 3;
        int FILE_SIZE = 4;
        int SERVER_CTIME = 5;
        int SERVER_MTIME = 6;
        int CLIENT_CTIME = 7;
        int CLIENT_MTIME = 8;
        int SERVER_PATH = 9;
        int S3_HANDLE = 10;
        int FILE_NAME = 11;
        int FILE_MD5 = 12;
        int FILE_PROPERTY = 13;
        int FILE_TRUE_MD5 = 14;
        int LOCAL_PATH = 15;
        int PARENT_PATH = 16;
        int FILE_CATEGORY = 17;
        int LOCAL_LAST_MODIFY_TIME = 18;
    }

    /**
     * Columns of the tool box app list (table strengthen_app_list).
     */
    public interface StrengthenApp {
        String TABLE = "strengthen_app_list";

        String _ID = "_id";
        String APP_ID = "app_id";
        String APP_TITLE = "app_title";
        String APP_DESC = "app_desc";
        String APP_CONTENT = "app_content";
        String DOWNLOAD_URL = "download_url";
        String ICON_URL = "icon_url";
        /** picture shown on the detail page */
        String ORIGINAL_URL = "original_url";
        /** size in MB */
        String APP_SIZE = "app_size";
        /** 1 image, 2 document, 3 music */
        String APP_TYPE = "type";
        String PACKAGE_NAME = "package_name";
        String IS_RECOMMEND = "is_recommend";
        String IS_NEW = "is_new";
        String IS_INSTALLED = "is_install";
    }

    /**
     * The projection of the tool box screens, read by position (2 title, 4 content, 5 download
     * url, 6 icon url, 7 picture url, 8 size, 9 type, 10 package name, 11 recommend flag).
     */
    public interface StrengthenAppQuery {
        String[] PROJECTION = {
                StrengthenApp._ID,
                StrengthenApp.APP_ID,
                StrengthenApp.APP_TITLE,
                StrengthenApp.APP_DESC,
                StrengthenApp.APP_CONTENT,
                StrengthenApp.DOWNLOAD_URL,
                StrengthenApp.ICON_URL,
                StrengthenApp.ORIGINAL_URL,
                StrengthenApp.APP_SIZE,
                StrengthenApp.APP_TYPE,
                StrengthenApp.PACKAGE_NAME,
                StrengthenApp.IS_RECOMMEND,
                StrengthenApp.IS_NEW,
                StrengthenApp.IS_INSTALLED
        };

        int _ID = 0;
        int APP_ID = 1;
        int APP_TITLE = 2;
        int APP_DESC = 3;
        int APP_CONTENT = 4;
        int DOWNLOAD_URL = 5;
        int ICON_URL = 6;
        int ORIGINAL_URL = 7;
        int APP_SIZE = 8;
        int APP_TYPE = 9;
        int PACKAGE_NAME = 10;
        int IS_RECOMMEND = 11;
        int IS_NEW = 12;
        int IS_INSTALLED = 13;
    }

    /**
     * The SMS backup/restore log (table sms_operation_list), one row per operation.
     */
    public interface SmsRecord {
        String TABLE = "sms_operation_list";

        String _ID = "_id";
        /** index into the sms_record_type string array */
        String ACTION = "action";
        /** milliseconds */
        String DATE = "date";
        String SUCCESS_NUM = "success_num";
        String FAIL_NUM = "fail_num";
        String CLOUD_NUM = "cloud_num";
        String LOCAL_NUM = "local_num";

        /** Read by position: 1 action, 2 date, 3 success, 5 cloud, 6 local. */
        String[] PROJECTION = {
                _ID, ACTION, DATE, SUCCESS_NUM, FAIL_NUM, CLOUD_NUM, LOCAL_NUM
        };
    }

    /**
     * md5s of the album files the server already holds (table backup_md5list), filled from the
     * album backup md5 list. Rows are written for one account: the uri carries its bduss as the
     * "bduss" query parameter.
     */
    public static final class BackupMd5 {
        public static final String TABLE = "backup_md5list";

        public static final String _ID = "_id";
        public static final String MD5 = "md5";
        public static final String SERVER_PATH = "server_path";

        /** content://AUTHORITY/backup_md5list, served by the provider as match 700 */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE).build();

        /** content://AUTHORITY/backup_md5list_clear: a delete through it empties the table */
        public static final Uri CLEAR_URI = BASE_CONTENT_URI.buildUpon().appendPath("backup_md5list_clear").build();

        private BackupMd5() {
        }

        /**
         * CONTENT_URI for the given account; an empty bduss gives the plain CONTENT_URI.
         */
        public static Uri buildUri(String bduss) {
            if (bduss == null || bduss.length() == 0) {
                return CONTENT_URI;
            }
            return CONTENT_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
        }
    }

    /**
     * User configuration items synchronised with the server (table userconf).
     */
    public static final class UserConf {
        public static final String TABLE = "userconf";

        /** content://AUTHORITY/userconf, served by the provider as match 600 */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE).build();

        private UserConf() {
        }

        /**
         * The uri of one inserted row: content://AUTHORITY/userconf/id. A null id gives the table
         * uri.
         */
        public static Uri buildUri(String id) {
            if (id == null) {
                return CONTENT_URI;
            }
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }
}
