/*
 * Runs one sync on a background thread by handing the manager's shared listener to its client. It
 * reads client and syncType straight from the manager, and a null client makes the run do nothing.
 */
package com.baidu.netdisk.contact;

import com.baidu.netdisk.util.NetdiskLog;

class SyncRunnable implements Runnable {
    final ContactSDKManager manager;

    SyncRunnable(ContactSDKManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        //开始同步
        if (null != manager.client) {
            NetdiskLog.debug("ContactSDKManager", "contact sync  type is " + manager.syncType);
            manager.client.startContactSync(manager.taskListener);
        }
    }
}
