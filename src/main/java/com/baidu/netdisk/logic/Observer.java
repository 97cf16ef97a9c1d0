package com.baidu.netdisk.logic;

/**
 * Receives the events a {@link Subject} sends, each as a {@link LogicParams} whose type tells
 * what happened and whose subject tells who sent it.
 */
public interface Observer {

    /**
     * Called on the main thread for every event type the observer registered for.
     */
    void onNotify(LogicParams params);
}
