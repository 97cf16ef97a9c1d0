package com.baidu.netdisk.task;

import com.baidu.netdisk.testsupport.TestServer;

import java.io.File;

/** Where the server stand-in keeps a signed-in user's files (its folder is named by the user's uk). */
public final class ServerFiles {

    private ServerFiles() {
    }

    /** @return the file at the cloud path of the user with this session token */
    public static File of(String bduss, String path) throws Exception {
        return new File(TestServer.userDir(bduss), "files" + path);
    }
}
