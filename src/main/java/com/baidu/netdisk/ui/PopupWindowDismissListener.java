package com.baidu.netdisk.ui;

/**
 * Told when a {@link MyPopupMenu} window has closed.
 */
public interface PopupWindowDismissListener {

    void onDismiss();
}
