/*
 * Plain data holder for one share option: the app's icon, label, target ActivityInfo and the text
 * to share. It also keeps a link to its ShareController.
 */
package com.baidu.netdisk.ui;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

class ShareTarget {
    final ShareController controller;

    ShareTarget(ShareController controller) {
        this.controller = controller;
    }

    /**
     * 图标
     */
    public Drawable icon;
    /**
     * 应用名
     */
    public String label;

    /**
     * 应用类型
     */
    public ActivityInfo info;

    /**
     * 分享内容
     */
    public String shareContent;

}
