package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.testsupport.TestAccounts;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The settings screen: what it shows is kept and read back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreKeptAndShownAgainAfterARestart() throws Exception {
        TestAccounts.signIn("settings_kept");
        ConfigStore2.reload(); // as Navigate does once signed in: the user's own settings file
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = first.get();
        CheckBox wifiOnly = (CheckBox) settings.findViewById(R.id.wifi_only_checkbox);
        assertFalse(wifiOnly.isChecked());

        settings.findViewById(R.id.wifi_only_layout).performClick();
        assertTrue(wifiOnly.isChecked());

        settings.findViewById(R.id.settings_file_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ListView rules = (ListView) sort.findViewById(R.id.list_content);
        shadowOf(rules).populateItems();
        shadowOf(rules).performItemClick(1);
        sort.findViewById(R.id.dialog_button_ok).performClick();

        settings.findViewById(R.id.default_download_dir).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FilePickActivity.class.getName(), pick.getComponent().getClassName());
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "mine");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dir)));
        first.pause().stop().destroy();
        // a new process: the user's settings are read again from their file
        ConfigStore2.reload();

        // what the rest of the app reads
        assertTrue(NetDiskUtils.isDownloadAtWifi());
        assertEquals(1, ConfigSettings.getSortRule());

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.wifi_only_checkbox)).isChecked());
        assertTrue(((TextView) again.findViewById(R.id.default_download_dir)).getText().toString().endsWith("mine"));
        // the sort dialog opens on the kept rule, and confirming it unchanged keeps it
        again.findViewById(R.id.settings_file_sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(1, ConfigSettings.getSortRule());
    }
}

