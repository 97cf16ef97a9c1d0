/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: the
 * callbacks of one message backup or restore. */
package com.baidu.pim;

/**
 * Told of one backup or restore, on the SDK's worker thread: onStart first, then progress, and a
 * cancel as it happens; onEnd comes last with the outcome, also after a cancel or a failure.
 * onError is used only when the task can't start at all.
 */
public interface IPimTaskListener {

    void onStart();

    void onProgress(PimProgressBean progress);

    void onError(int errorCode, String msg);

    void onEnd(PimEndBean endBean);

    void onCancel(String msg);
}
