/*
 * Tests the settings store and the host choice. Written settings survive a reload and land in the
 * "globalbaidunetdisk" shared preferences, and a removed key is gone after commit and reload.
 * Hosts point at the test server by default, and a debug settings file on external storage can
 * change them. The DebugDomainConfig singleton is cleared so each change of that file is read
 * again.
 */
package com.baidu.netdisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.util.config.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void settingsReachTheFileAndSurviveAReload() throws Exception {
        // The store is reloaded first, so it starts from what is on disk.
        ConfigStore.reload();
        ConfigStore.putString("channel_copy", "1523b");
        ConfigStore.putBoolean("is_need_upload_statistics", true);
        // commit returns true once the values are written.
        assertTrue(ConfigStore.commit());

        // a restart reads the settings file again
        ConfigStore.reload();
        assertEquals("1523b", ConfigStore.getString("channel_copy"));
        assertTrue(ConfigStore.getBoolean("is_need_upload_statistics"));
        Context context = RuntimeEnvironment.getApplication();
        // Reading the preferences directly shows that the values reached the file, not just the
        // store's memory.
        assertEquals("1523b", context.getSharedPreferences("globalbaidunetdisk", Context.MODE_PRIVATE)
                .getString("channel_copy", null));

        ConfigStore.remove("channel_copy");
        ConfigStore.commit();
        ConfigStore.reload();
        // After remove, commit and reload, the key reads back as null.
        assertNull(ConfigStore.getString("channel_copy"));
    }

    @Test
    public void hostsComeFromTheSettingsFileElseTheServiceDefaults() throws Exception {
        // With no debug settings file, the pan host is exactly the test server's base URL and API
        // URLs sit under it.
        assertEquals(TestServer.baseUrl(), ApiUrls.getPanHost());
        assertTrue(ApiUrls.getPanApiUrl().startsWith(TestServer.baseUrl() + "/"));

        // The settings file is named "netdiskdebugset" and sits in the external storage root.
        File settings = new File(android.os.Environment.getExternalStorageDirectory(), "netdiskdebugset");
        try {
            // only the PCS host is set; a host without a scheme gets https
            FileWriter w = new FileWriter(settings);
            w.write("pcs_domain = files.example.test:8443/\n");
            w.close();
            // The cached config is cleared so the file just written is read.
            resetDebugDomainConfig();
            assertEquals("https://files.example.test:8443", ApiUrls.getPcsHost());
            // The pan host is not in the file, so it falls back to an https default instead of the
            // test server.
            assertTrue(ApiUrls.getPanHost().startsWith("https://"));
            assertTrue(!ApiUrls.getPanHost().contains("127.0.0.1"));
        } finally {
            // The finally block points the app back at the test server and clears the cached
            // config, so later tests see the defaults again.
            TestServer.pointAppAtServer();
            resetDebugDomainConfig();
        }
        assertEquals(TestServer.baseUrl(), ApiUrls.getPcsHost());
    }

    /**
     * Sets the static instance to null so the next use builds the config again.
     */
    private static void resetDebugDomainConfig() throws Exception {
        Field f = DebugDomainConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
