/*
 * Holds the ordered list of file column names as an interface constant. A column's index in the
 * array is its position, e.g. "isdir" is 3 and "file_name" is 11.
 */
package com.baidu.netdisk.ui;

interface FileColumnNames {

    /**
     * Reordering or inserting entries shifts the index of every later name.
     */
    String[] columns = {
            "_id",
            "fid",
            "state",
            "isdir",
            "file_size",
            "server_ctime",
            "server_mtime",
            "client_ctime",
            "client_mtime",
            "server_path",
            "s3_handle",
            "file_name",
            "file_md5",
            "file_property",
            "file_true_md5",
            "local_path",
            "parent_path",
            "file_category",
            "local_last_modify_time"
    };

}
