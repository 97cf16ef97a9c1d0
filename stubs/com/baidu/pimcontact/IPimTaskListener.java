/* Stand-in for the Baidu contact cloud SDK (com.baidu.pimcontact), which can't be had here: the
 * callbacks of one contact sync. */
package com.baidu.pimcontact;

import com.baidu.pimcontact.contact.business.worker.SyncResults;

/**
 * Told of one sync, on the thread that runs it: onStart first, then progress, and errors or a
 * cancel as they happen; onEnd always comes last.
 */
public interface IPimTaskListener {

    void onStart();

    void onProgress(PimProgressBean progress);

    void onError(int errorCode, String msg);

    void onEnd(SyncResults results);

    void onCancel(String msg);
}
