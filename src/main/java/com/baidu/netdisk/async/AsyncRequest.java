package com.baidu.netdisk.async;

/**
 * Base of the requests that an async handler queues, runs off the caller's thread and hands back
 * for result delivery. Subclasses carry the parameters and the result of one kind of request.
 */
public abstract class AsyncRequest {

    private volatile boolean cancelled;

    /**
     * Marks the request as no longer wanted; a handler skips a cancelled request.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
