/*
 * OK handler for the no-wifi dialog: it dismisses the dialog, then opens the system Wi-Fi settings
 * screen when that intent can be started.
 */
package com.baidu.xcloud.netdisk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.baidu.netdisk.pickfile.PickFileUtils;

final class WifiSettingsListener implements View.OnClickListener {

    final Dialog dialog;
    final Context context;

    WifiSettingsListener(final Dialog dialog, final Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Starts the activity only when PickFileUtils.isIntentResolvable returns true; otherwise
        // the click just closes the dialog.
        if (PickFileUtils.isIntentResolvable(intent)) {
            context.startActivity(intent);
        }
    }
}
