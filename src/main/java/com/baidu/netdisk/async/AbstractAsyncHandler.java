package com.baidu.netdisk.async;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Runs requests one after another on a worker thread of its own and hands each finished request
 * back on the main thread. A subclass does the work in {@link #executeQuery(AsyncRequest)} and
 * tells its listener in {@link #deliverResult(AsyncRequest)}.
 */
public abstract class AbstractAsyncHandler {

    /**
     * Told on the main thread when a queued task has its result.
     */
    public interface TaskCompleteListener<T> {

        void taskComplete(T result);
    }

    private static final int MSG_EXECUTE = 1;

    private static final int MSG_DELIVER = 2;

    protected final Context context;

    private final Handler mWorkerHandler;

    private final Handler mMainHandler;

    protected AbstractAsyncHandler(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        mWorkerHandler = new WorkerHandler(thread.getLooper(), this);
        mMainHandler = new DeliverHandler(Looper.getMainLooper(), this);
    }

    /**
     * Queues the request. A cancelled request is skipped and never delivered.
     */
    public void submit(AsyncRequest request) {
        if (request == null) {
            return;
        }
        mWorkerHandler.obtainMessage(MSG_EXECUTE, request).sendToTarget();
    }

    /**
     * Does the request's work on the worker thread.
     *
     * @return the request to deliver, or null to deliver nothing
     */
    public abstract AsyncRequest executeQuery(AsyncRequest request);

    /**
     * Hands the finished request to its listener on the main thread.
     */
    protected abstract void deliverResult(AsyncRequest request);

    final void onExecute(AsyncRequest request) {
        if (request.isCancelled()) {
            return;
        }
        AsyncRequest done = executeQuery(request);
        if (done != null) {
            mMainHandler.obtainMessage(MSG_DELIVER, done).sendToTarget();
        }
    }

    final void onDeliver(AsyncRequest request) {
        if (!request.isCancelled()) {
            deliverResult(request);
        }
    }

    /**
     * Runs the queued requests on the worker thread.
     */
    private static final class WorkerHandler extends Handler {

        private final AbstractAsyncHandler owner;

        WorkerHandler(Looper looper, AbstractAsyncHandler owner) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_EXECUTE) {
                owner.onExecute((AsyncRequest) msg.obj);
            }
        }
    }

    /**
     * Delivers finished requests on the main thread.
     */
    private static final class DeliverHandler extends Handler {

        private final AbstractAsyncHandler owner;

        DeliverHandler(Looper looper, AbstractAsyncHandler owner) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DELIVER) {
                owner.onDeliver((AsyncRequest) msg.obj);
            }
        }
    }
}
