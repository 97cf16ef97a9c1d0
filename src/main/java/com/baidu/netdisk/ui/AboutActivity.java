/*
 * Builds the about screen entirely in code, with no layout resource. onCreate stacks two centred
 * TextViews in a vertical, centred LinearLayout and sets that layout as the content view. The top
 * view shows the application label at text size 20. The one below shows "V" followed by the
 * version name that NetDiskApplication supplies.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;

/**
 * "About" screen opened from the settings: shows the application's name and its version name.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setTextSize(20);
        name.setText(getAppLabel());
        root.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView version = new TextView(this);
        version.setGravity(Gravity.CENTER);
        version.setText("V" + NetDiskApplication.getVersionName(this));
        root.addView(version, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * Asks the package manager for the label of this application's ApplicationInfo. When no
     * ApplicationInfo is returned, it falls back to an empty label.
     */
    private CharSequence getAppLabel() {
        ApplicationInfo info = getApplicationInfo();
        return info == null ? "" : getPackageManager().getApplicationLabel(info);
    }
}
