package com.baidu.netdisk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.testsupport.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shared steps of the resource screen tests: the server stand-in's resource seed, the user's
 * folder on it, running the FileSystemService starts the app asked for, and a screen hosted in
 * MainActivity as its tabs are.
 */
public final class ResourceFixture {

    private ResourceFixture() {
    }

    /** Writes the stand-in's resource seed (data/resources.json). */
    public static void seedResources(String json) throws Exception {
        Files.write(new File(TestServer.dataDir(), "resources.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The user's files folder on the server stand-in (its uk is derived from the bduss). */
    public static File serverFiles(String bduss) throws Exception {
        return new File(TestServer.userDir(bduss), "files");
    }

    /** Puts a file straight into the user's disk on the server stand-in. */
    public static File putOnServer(String bduss, String path, String content) throws Exception {
        File file = new File(serverFiles(bduss), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
        return file;
    }

    /** Sends a call to the server stand-in as the user (access_token) and returns the answer's body. */
    public static String call(String bduss, String pathAndQuery) throws Exception {
        java.net.URL url = new java.net.URL(TestServer.baseUrl() + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "access_token=" + java.net.URLEncoder.encode(bduss, "UTF-8"));
        java.io.InputStream in = url.openStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Runs the FileSystemService starts the app has asked for, as the system would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (FileSystemService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(FileSystemService.class, service).create().startCommand(0, 1);
            }
        }
    }

    /** True when a TextView under root shows exactly this text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list's own adapter (without the header a pull-down list adds); null before one is set. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Clicks the first view under root whose text is exactly this; false when there is none. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the screen as a child of MainActivity's activity group (its getParent() is MainActivity). */
    public static <T extends Activity> T startInMain(Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<T> child = Robolectric.buildActivity(screen);
        shadowOf(child.get()).setParent(main);
        return child.setup().get();
    }
}
