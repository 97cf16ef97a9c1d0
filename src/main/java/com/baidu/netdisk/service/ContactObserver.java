/*
 * Watches for contact data changes and hands them to ContactChangeHandler on its own
 * HandlerThread, which records each change as a ConfigStore flag.
 */
package com.baidu.netdisk.service;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.netdisk.util.config.ConfigStore;

/**
 * 通讯录数据变更Observer
 */

public class ContactObserver extends ContentObserver {

    private static ContactObserver instance;

    private ContactObserver(Handler handler) {
        super(handler);
    }

    // handler仅用于在ConfigStore中记录变更信息，运行在单独的HandlerThread上
    private static Handler handler;

    public static ContactObserver getInstance() {

        if (instance == null) {
            HandlerThread handlerThread = new HandlerThread("ContactObserver");
            // The thread must be started before getLooper, which returns null for a thread that is
            // not alive. The same handler both delivers this observer's callbacks and receives the
            // change message.
            handlerThread.start();
            handler = new ContactChangeHandler(handlerThread.getLooper());
            instance = new ContactObserver(handler);
        }
        return instance;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // 动作一，记录通讯录发生变化
        // 条件：没有已存在的变化信息，且ConfigStore中没有存储此变化信息
        if (!handler.hasMessages(1)) {
            if (!ConfigStore.getBoolean("contact_db_changed")) {
                handler.obtainMessage(1).sendToTarget();
            }
        }
    }
}
