package com.baidu.netdisk.model;

import com.baidu.netdisk.download.CloudFile;

/**
 * A file of the netdisk chosen for download: a {@link CloudFile} whose path is its server path.
 */
public class FileItem extends CloudFile {

    private static final long serialVersionUID = 1L;

    public FileItem() {
        super();
    }

    public FileItem(String serverPath, boolean isDir, long size) {
        super(serverPath, isDir, size);
    }

    public FileItem(long fid, String serverPath, String fileName, boolean isDir, long size,
            String md5) {
        super(fid, serverPath, fileName, isDir, size, md5);
    }
}
