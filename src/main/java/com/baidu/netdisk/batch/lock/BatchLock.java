package com.baidu.netdisk.batch.lock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock that large batches of new transfer tasks hold while they add their tasks, so two
 * batches (an upload batch and a download batch) do not interleave their database writes. A
 * batch releases it now and then to let the other one in.
 * <p>
 * The thread that locked must unlock; a thread may lock again while it holds the lock.
 */
public final class BatchLock {

    private static final BatchLock INSTANCE = new BatchLock();

    private final ReentrantLock lock = new ReentrantLock(true);

    private BatchLock() {
    }

    public static BatchLock getInstance() {
        return INSTANCE;
    }

    /**
     * Waits until the lock is free and takes it.
     */
    public void lock() {
        lock.lock();
    }

    /**
     * Releases the lock once. Does nothing when the calling thread does not hold it.
     */
    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public boolean isLocked() {
        return lock.isLocked();
    }
}
