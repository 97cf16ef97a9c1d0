package com.baidu.netdisk.module.toolbox;

import android.widget.ImageView;

/**
 * View holder of one entry in the image tools strip of {@link ImageToolsFragment}: the tool's icon,
 * its app id and package name. An app id of Integer.MAX_VALUE marks the "add more" entry, which
 * has no package.
 */
public class InstalledToolHolder {

    final ImageToolsFragment fragment;

    public ImageView icon;

    public int appId;

    public String packageName;

    InstalledToolHolder(ImageToolsFragment fragment) {
        this.fragment = fragment;
    }
}
