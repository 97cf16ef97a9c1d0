package com.baidu.netdisk.util;

/**
 * Sends a message to every handler registered with {@link HandlerBroadcaster}, such as the
 * transfer list's, for example 102 (the upload list changed) or 103 (the download list changed).
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void sendMsg(int what, int arg1, int arg2) {
        HandlerBroadcaster.broadcast(what, arg1, arg2);
    }
}
