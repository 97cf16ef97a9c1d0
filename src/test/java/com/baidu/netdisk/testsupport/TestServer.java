package com.baidu.netdisk.testsupport;

import android.os.Environment;

import com.baidu.sapi2.LocalPassport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.CloudServer;

/**
 * One server stand-in for the whole test run, on a free loopback port, and the app's settings file
 * that points every host at it.
 */
public final class TestServer {

    private static CloudServer server;
    private static File dataDir;

    private TestServer() {
    }

    public static synchronized CloudServer get() {
        if (server == null) {
            try {
                dataDir = Files.createTempDirectory("netdisk-server").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server = CloudServer.start(0, dataDir);
        }
        return server;
    }

    /** The folder the server keeps its users' files in. */
    public static File dataDir() {
        get();
        return dataDir;
    }

    /** Writes the settings file that DebugDomainConfig reads from external storage. */
    public static void pointAppAtServer() {
        File settings = new File(Environment.getExternalStorageDirectory(), "netdiskdebugset");
        settings.getParentFile().mkdirs();
        CloudServer.writeDebugDomainSettings(settings, get().getPort());
    }

    /** The folder the server keeps the user of this session token in (see stubserver.UserStore). */
    public static File userDir(String bduss) {
        return new File(dataDir(), LocalPassport.tokenAccount(bduss)[0]);
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + get().getPort();
    }
}
