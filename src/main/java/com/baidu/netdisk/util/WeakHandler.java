package com.baidu.netdisk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner (an activity, a manager) weakly, so queued messages do not keep
 * the owner alive. A message that arrives after the owner was collected is dropped. A handler made
 * with a null owner has none to lose and passes null to the callbacks.
 * <p>
 * Subclasses override {@link #onTargetMessage} (or {@link #handleMessage2}, which it calls by
 * default). The handler runs on the looper of the thread that made it, or the one given.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    private final boolean mHasOwner;

    public WeakHandler(T owner) {
        super();
        mOwner = new WeakReference<T>(owner);
        mHasOwner = owner != null;
    }

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        mOwner = new WeakReference<T>(owner);
        mHasOwner = owner != null;
    }

    /**
     * @return the owner, or null when it was collected or never given
     */
    public T getOwner() {
        return mOwner.get();
    }

    @Override
    public final void handleMessage(Message msg) {
        T owner = mOwner.get();
        if (mHasOwner && owner == null) {
            return;
        }
        onTargetMessage(owner, msg);
    }

    /**
     * Handles a message for the owner. Calls {@link #handleMessage2} unless overridden.
     */
    protected void onTargetMessage(T owner, Message msg) {
        handleMessage2(owner, msg);
    }

    /**
     * Handles a message for the owner; does nothing unless overridden.
     */
    protected void handleMessage2(T owner, Message msg) {
    }
}
