package com.baidu.netdisk.task.action;

import com.baidu.netdisk.task.wifitip.WifiOnlyTip;

/**
 * The tip shown when files were added to the transfer list: the message as a toast, then, on the
 * mobile network, the offer to transfer over Wi-Fi only ({@link WifiOnlyTip}).
 */
public class WifiOnlyAction extends WifiOnlyTip {

    public WifiOnlyAction(String message) {
        super(message);
    }

    public WifiOnlyAction(String message, boolean showOnce) {
        super(message, showOnce);
    }
}
