package com.baidu.netdisk.testsupport;

import android.os.Environment;

import com.baidu.sapi2.LocalPassport;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;

import stubserver.CloudServer;

/**
 * One server stand-in for the whole test run, on a free loopback port, and the app's settings file
 * that points every host at it. The player SDK's fixed update host (player.example, which the hosts
 * file of surefire's argLine names 127.0.0.1) is served on port 80. Each Robolectric sandbox starts a
 * server of its own, with a data folder of its own whose player/ folder is one for the whole run, so
 * that the server holding port 80 answers as any would.
 */
public final class TestServer {

    private static final String PLAYER_DIR = "netdisk.test.server.player";

    private static CloudServer server;
    private static File dataDir;

    private TestServer() {
    }

    public static synchronized CloudServer get() {
        if (server == null) {
            try {
                dataDir = Files.createTempDirectory("netdisk-server").toFile();
                String player = System.getProperty(PLAYER_DIR);
                if (player == null) {
                    player = Files.createTempDirectory("netdisk-player").toString();
                    System.setProperty(PLAYER_DIR, player);
                }
                Files.createSymbolicLink(new File(dataDir, "player").toPath(), new File(player).toPath());
                server = CloudServer.start(0, dataDir);
                server.servePlayerHost(80);
            } catch (BindException e) {
                // another sandbox's server holds port 80
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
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
