/*
 * Keeps process-wide sync flags in an eagerly created singleton and forwards each state change to
 * ContactSyncLogic. PimTaskListener calls markStarted and markEnded around a run. Every method is
 * synchronized on the one instance, so running is read and written under the same lock.
 */
package com.baidu.netdisk.contact;

import com.baidu.netdisk.logic.ContactSyncLogic;
import com.baidu.netdisk.util.NetdiskLog;

public class ContactSyncState {
    private static final ContactSyncState INSTANCE = new ContactSyncState();

    //正在同步中
    private boolean running;
    /**
     * Set to false by markStarted and to the inverse of isFailed by markEnded.
     */
    public boolean success;

    private ContactSyncState() {
    }

    public static ContactSyncState getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void markStarted() {
        getInstance().success = false;
        getInstance().running = true;

        ContactSyncLogic.getInstance().onAccountBound();
    }

    public synchronized void markEnded(boolean isFailed) {
        NetdiskLog.debug("ProcessState", "pim end");
        getInstance().success = !isFailed;
        getInstance().running = false;
        ContactSyncLogic.getInstance().onAddressSyncFinished(!isFailed);
    }

    public synchronized void cancelSync() {
        ContactSyncLogic.getInstance().onAddressSyncStart();
    }

    public synchronized void stopSync() {
        ContactSyncLogic.getInstance().onAddressSyncCancel();
    }
}
