package com.baidu.netdisk.util;

/**
 * State shared between the task loader and the screens that wait for it.
 */
public final class PathConstants2 {

    /**
     * Set once the transfer tasks of the current account have been read from the database; it is
     * not cleared afterwards.
     */
    public static volatile boolean tasksLoaded = false;

    private PathConstants2() {
    }
}
