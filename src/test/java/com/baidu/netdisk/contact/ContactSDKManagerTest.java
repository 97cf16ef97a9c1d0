/*
 * Checks two parts of the contact sync code under Robolectric. The first test shows which
 * startContactSync triggers start a sync, given the auto sync switch, the contacts-changed flag
 * and the end time of the last sync. The second shows that the HTTP processor reads a reply with
 * no body as a success. The trigger test drives one ContactSDKManager through a series of
 * settings, so each step depends on the state the step before it left. The reply test runs a local
 * JDK HttpServer on a free port.
 */
package com.baidu.netdisk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.baidu.commoncontact.net.impl.HttpClientHttpProcessor;
import com.baidu.commoncontact.net.impl.NetTask;
import com.baidu.commoncontact.net.impl.NetTaskResponse;
import com.baidu.netdisk.pimtestsupport.PhoneProviders;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContactSDKManagerTest {

    /**
     * Writes the three inputs the trigger rules read: the switch and the last sync end go to
     * ConfigStore2, the changed flag to ConfigStore. Each store is committed so the manager sees
     * the values on its next call. A lastSyncEnd of 0 puts the last sync far in the past, while
     * the current time puts it inside the six hour window.
     */
    private static void settings(boolean autoSync, boolean changed, long lastSyncEnd) {
        ConfigStore2.putBoolean("config_address", autoSync);
        ConfigStore2.putLong("address_process_end_time", lastSyncEnd);
        ConfigStore2.commit();
        ConfigStore.putBoolean("contact_db_changed", changed);
        ConfigStore.commit();
    }

    @Test
    public void triggersFollowTheSwitchTheChangeFlagAndTheSixHourInterval() throws Exception {
        PhoneProviders.install();
        PhoneProviders.addContact("Erin", "13800000005");
        TestAccounts.signIn("pimRules1");
        // resetInstance runs before the manager is fetched, so the syncType checks below start
        // from the reset state and not from earlier tests.
        ContactSDKManager.getInstance().resetInstance();
        final ContactSDKManager m = ContactSDKManager.getInstance();
        // The shadow alarm manager records alarms instead of firing them, so the test can count
        // what the alarm trigger scheduled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));

        // auto sync off: the login (5), alarm (2) and type 1 triggers start nothing
        settings(false, true, 0L);
        m.startContactSync(5);
        m.startContactSync(2);
        m.startContactSync(1);
        // A syncType of -1 is what the test reads as no sync started.
        assertEquals(-1, m.syncType);
        assertNull(alarms.getNextScheduledAlarm());

        // on, contacts unchanged: the alarm only arms itself again
        settings(true, false, 0L);
        m.startContactSync(2);
        assertEquals(-1, m.syncType);
        // A single alarm trigger with nothing changed leaves exactly one scheduled alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // changed, but synced less than six hours ago: the network (6) and service (9) triggers wait
        settings(true, true, System.currentTimeMillis());
        m.startContactSync(6);
        m.startContactSync(9);
        assertEquals(-1, m.syncType);

        // six hours on they sync; a manual start meanwhile is dropped
        settings(true, true, 0L);
        m.startContactSync(9);
        assertEquals(9, m.syncType);
        // The test waits until the sync is running so that the manual start below meets a sync in
        // progress.
        TestWait.until("sync running", () -> m.isPimRunning());
        m.startContactSync(0);
        assertEquals(9, m.syncType);
        TestWait.until("sync end", () -> {
            // Each poll advances the main looper by a second so work posted to it during the sync
            // can run before the running flag is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !m.isPimRunning();
        });
        assertTrue(ContactSyncState.getInstance().success);
    }

    @Test
    public void replyWithoutBodyIsReadAsAnEmptyReply() throws Exception {
        // Binding to port 0 lets the system choose a free port, which is read back through
        // getAddress to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/empty", exchange -> {
            // A 204 status with a length of -1 sends headers only, so the client gets a reply with
            // no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/empty";
            // Only getFullRequestURL is overridden, and the second argument to exectNetTask is
            // null.
            NetTaskResponse response = new HttpClientHttpProcessor(true).exectNetTask(new NetTask() {
                @Override
                public String getFullRequestURL() {
                    return url;
                }
            }, null);
            // Error code 0 together with the kept HTTP code shows that the empty body was not
            // treated as a failure.
            assertEquals(0, response.getErrorCode());
            assertEquals(204, response.getHttpCode());
        } finally {
            // Stopping with a delay of 0 frees the port at once, even when an assertion above
            // fails.
            server.stop(0);
        }
    }
}
