package com.baidu.netdisk.task;

import com.baidu.netdisk.testsupport.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Where the server stand-in keeps a signed-in user's files (its folder is named by the user's uk). */
public final class ServerFiles {

    private ServerFiles() {
    }

    /** @return the file at the cloud path of the user with this session token */
    public static File of(String bduss, String path) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(bduss.getBytes(StandardCharsets.UTF_8));
        long uk = 0;
        for (int i = 0; i < 6; i++) {
            uk = (uk << 8) | (hash[i] & 0xff);
        }
        return new File(TestServer.dataDir(), (uk + 1) + "/files" + path);
    }
}
