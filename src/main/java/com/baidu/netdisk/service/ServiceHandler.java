package com.baidu.netdisk.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler helps service to send jobs to background thread.
 *
 */
final class ServiceHandler extends Handler {

    /**
     * The object that owns this handler
     */
    private WeakReference<FileSystemService> service;

    /**
     * Creates a filesystem service handler
     *
     * @param service The service that creates the handler
     * @param looper  The message loop with which to associate the handler.
     */
    public ServiceHandler(FileSystemService service,
                          Looper looper) {
        super(looper);
        // Held weakly so queued messages do not keep the service alive.
        this.service = new WeakReference<FileSystemService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the service has been collected, messages are dropped without being handled.
        FileSystemService service = this.service.get();
        if (service != null) {
            service.handleServiceMessage(msg);
        }
    }

}
