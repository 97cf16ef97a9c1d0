package com.baidu.netdisk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;

import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test help for the file tab: a user's folder on the server stand-in, and running the services the
 * app asked for with startService (Robolectric does not run them by itself). As a rule, it stops
 * them after each test and waits for their work, so that none of it lands in the next test's user.
 */
final class FileTabSupport extends ExternalResource {

    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private int startId;

    /** Signs the user in and, as Navigate does when the app starts, loads that user's settings. */
    static String signIn(String user) {
        String bduss = com.baidu.netdisk.testsupport.TestAccounts.signIn(user);
        com.baidu.netdisk.util.config.ConfigStore2.reload();
        com.baidu.netdisk.util.config.ConfigStore.reload();
        return bduss;
    }

    /** The disk folder that is the user's "/" on the server stand-in (see stubserver.UserStore). */
    static File serverRoot(String bduss) throws Exception {
        File root = new File(TestServer.userDir(bduss), "files");
        root.mkdirs();
        return root;
    }

    static void put(File root, String path, String text) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** Runs the services asked for and lets the main looper's clock go on by 100 ms (loader throttles). */
    void pump() {
        runStartedServices();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Hands each intent sent with startService to FileSystemService (others are dropped); true if any. */
    boolean runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && FileSystemService.class.getName().equals(intent.getComponent().getClassName())) {
                Service service = services.get(FileSystemService.class);
                if (service == null) {
                    ServiceController<FileSystemService> c = Robolectric.buildService(FileSystemService.class, intent);
                    service = c.create().get();
                    services.put(FileSystemService.class, service);
                }
                service.onStartCommand(intent, 0, ++startId);
                any = true;
            }
        }
        return any;
    }

    @Override
    protected void after() {
        try {
            for (Service service : services.values()) {
                Thread[] threads = {looperThread(service, "diffLooper"), looperThread(service, "normalLooper")};
                service.onDestroy();
                for (Thread thread : threads) {
                    thread.join(30000);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        services.clear();
        final ThreadPoolExecutor listings = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        TestWait.until("the file lists asked for", () -> listings.getActiveCount() == 0, 30000);
    }

    private static Thread looperThread(Service service, String name) throws Exception {
        Field looper = FileSystemService.class.getDeclaredField(name);
        looper.setAccessible(true);
        return ((Looper) looper.get(service)).getThread();
    }
}
