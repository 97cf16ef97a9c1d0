/*
 * Runs on the contact observer's background looper and turns message 1 into a persisted flag,
 * setting contact_db_changed to true in ConfigStore and committing it. Every other message code is
 * ignored.
 */
package com.baidu.netdisk.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore;

/**
 * 接收到通迅录数据发生变化的消息通知时处理
 *
 */
final class ContactChangeHandler extends Handler {

    ContactChangeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 动作二，记录通讯录发生了变化，变化信息将会存储于ConfigStore中
                NetdiskLog.error("ContactObserver", "通讯录变化，记录此次变化");
                ConfigStore.putBoolean("contact_db_changed", true);
                ConfigStore.commit();
                break;
            default:
                break;
        }
    }

}
