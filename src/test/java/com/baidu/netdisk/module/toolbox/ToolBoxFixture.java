package com.baidu.netdisk.module.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.baidu.netdisk.provider.ProviderUris;
import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.testsupport.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Tool box apps on the server stand-in, apps installed on the device, and the file system service run. */
final class ToolBoxFixture {

    private ToolBoxFixture() {
    }

    /** One app as /api/resource/applist serves it. */
    static JSONObject app(int id, String title, String packageName, int type, int recommend) throws Exception {
        return new JSONObject().put("app_id", id).put("title", title).put("desc", title + " desc")
                .put("content", title + " content").put("download_url", "http://127.0.0.1/apps/" + packageName + ".apk")
                .put("icon_url", "").put("original_url", "").put("package_name", packageName)
                .put("is_recommend", recommend).put("is_new", 0).put("type", type).put("size", 1.5);
    }

    static void serve(JSONObject... apps) {
        JSONArray list = new JSONArray();
        for (JSONObject app : apps) {
            list.put(app);
        }
        TestServer.get().setApps(list);
    }

    /** Installs a package on the device, as ShadowPackageManager keeps it. */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
                new android.graphics.drawable.ColorDrawable(0xff336699));
    }

    /** Lets the main looper's clock pass the loaders' 500 ms update throttle; always true. */
    static boolean passThrottle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return true;
    }

    /**
     * Android tells the observers of the rows below a changed uri too (the details page watches
     * .../strengthen_app/ID while the app write changes .../strengthen_app); Robolectric's resolver
     * only tells those at or above it. This tells each app row's observers, as Android would; always
     * true.
     */
    static boolean notifyAppRows(String bduss) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.database.Cursor rows = resolver.query(ProviderUris.getStrengthenAppUri(bduss),
                new String[] {"app_id"}, null, null, null);
        try {
            while (rows.moveToNext()) {
                resolver.notifyChange(ProviderUris.getStrengthenAppDetailUri(bduss, rows.getInt(0)), null);
            }
        } finally {
            rows.close();
        }
        return true;
    }

    /**
     * Runs the file system service on the intents the app sent it; returns how many. A diff is left
     * out: the task manager asks for one 11 s after an upload ends, an earlier test's upload too.
     */
    static int runFileSystemService() {
        int count = 0;
        Intent intent;
        ServiceController<FileSystemService> service = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!FileSystemService.class.getName().equals(intent.getComponent().getClassName())
                    || "com.baidu.netdisk.ACTION_DIFF".equals(intent.getAction())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(FileSystemService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++count);
        }
        return count;
    }
}
