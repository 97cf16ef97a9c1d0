/*
 * Checks the settings screen against ConfigStore2, the per-user store the rest of the app reads,
 * and the update check run through the update SDK. The first test changes three settings through
 * the UI, destroys the screen and reloads the store as a new process would. It then reads the
 * settings back through app helpers and a fresh screen. The second test places a release file
 * under the test server's upgrade data, resets the SDK singleton, waits for the new-version mark,
 * accepts the offer and waits for the download. Both tests depend on runStartedServices, since
 * nothing else runs FileSystemService starts.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.ConfigSettings;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The settings screen: what it shows is kept and read back; the update check and download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreKeptAndShownAgainAfterARestart() throws Exception {
        assertTrue(TestAccounts.signIn("setkept") != null);
        // Loads the signed-in user's settings file before the screen reads it.
        ConfigStore2.reload(); // as Navigate does once signed in: the user's own settings file
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = first.get();
        CheckBox wifiOnly = (CheckBox) settings.findViewById(R.id.wifi_only_checkbox);
        // A fresh user starts with wifi-only off, so the checked state after the click comes from
        // the click.
        assertFalse(wifiOnly.isChecked());

        settings.findViewById(R.id.wifi_only_layout).performClick();
        assertTrue(wifiOnly.isChecked());

        settings.findViewById(R.id.settings_file_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ListView rules = (ListView) sort.findViewById(R.id.list_content);
        // populateItems makes the dialog's list create its rows, so performItemClick can reach
        // position 1.
        shadowOf(rules).populateItems();
        shadowOf(rules).performItemClick(1);
        sort.findViewById(R.id.dialog_button_ok).performClick();

        settings.findViewById(R.id.default_download_dir).performClick();
        // The folder picker is started for a result, and the test answers it itself with a file
        // URI for a "mine" folder under the app's external files dir.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FilePickActivity.class.getName(), pick.getComponent().getClassName());
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "mine");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dir)));
        // The screen goes through pause, stop and destroy before the store is reloaded, so the
        // checks below read what was written out.
        first.pause().stop().destroy();
        // a new process: the user's settings are read again from their file
        ConfigStore2.reload();

        // what the rest of the app reads
        assertTrue(NetDiskUtils.isDownloadAtWifi());
        // The sort rule is 1 because position 1 was the item clicked in the dialog.
        assertEquals(1, ConfigSettings.getSortRule());

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.wifi_only_checkbox)).isChecked());
        assertTrue(((TextView) again.findViewById(R.id.default_download_dir)).getText().toString().endsWith("mine"));
        // the sort dialog opens on the kept rule, and confirming it unchanged keeps it
        again.findViewById(R.id.settings_file_sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(1, ConfigSettings.getSortRule());
    }

    @Test
    public void aNewerVersionIsShownOfferedAndDownloaded() throws Exception {
        TestAccounts.signIn("setupgrade");
        // a fresh process: the update SDK's singleton (and its once-a-day launch check) starts anew
        Field updater = ClientUpdater.class.getDeclaredField("sInstance");
        updater.setAccessible(true);
        updater.set(null, null);
        // External storage is marked mounted before the screen starts, because the download's
        // target lies under getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File releases = new File(TestServer.dataDir(), "upgrade");
        releases.mkdirs();
        // The file name carries the version 99.1. The offer's title is checked for that version,
        // and the downloaded file keeps the same name.
        File release = new File(releases, "99.1.apk");
        Files.write(release.toPath(), "the new client".getBytes("UTF-8"));
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // Advancing the main looper's clock by one second lets the screen's delayed work run;
            // the service work it starts is run next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the delayed setup
            runStartedServices();
            TestWait.until("the new-version mark", () -> settings.mNewVersionView.getVisibility() == View.VISIBLE);

            settings.findViewById(R.id.version_info).performClick();
            runStartedServices();
            TestWait.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(offer).getTitle().toString().contains("99.1"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("clientupdate"), "99.1.apk");
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The wait ends once a notification with id 1011 is posted. The file's content is then
            // compared with the release to show that the download completed.
            TestWait.until("the download to finish", () -> shadowOf(notifications).getNotification(1011) != null);
            assertEquals("the new client", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        } finally {
            // The release is deleted in finally, so later tests using the same data dir find no
            // newer version even if this test fails.
            release.delete();
        }
    }

    /** Runs the FileSystemService calls the screen asked for. */
    static void runStartedServices() {
        // Drains every queued service start in order. Only FileSystemService starts are run,
        // through create and one startCommand; others are taken off the queue without being run.
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (FileSystemService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(FileSystemService.class, service).create().startCommand(0, 1);
            }
        }
    }
}


