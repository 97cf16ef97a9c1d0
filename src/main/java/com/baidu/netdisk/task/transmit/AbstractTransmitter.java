/*
 * Base for transferring one TransferTask: start() resets the retry counters, then calls prepare()
 * and the subclass's transmit(). On a fault, handleFault() picks the task's next state from its
 * subState, the network and one-shot flags, or tries again. First come up to two retries, each
 * waiting 10 seconds on the calling thread. Then come up to two network checks through
 * NetworkCheckListener, which can restart the transfer. After that the task is marked errored.
 * Only start() resets the counters, so restarts from retries or checks share one budget.
 */
package com.baidu.netdisk.task.transmit;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.MessageDispatcher;
import com.baidu.netdisk.util.NetWorkVerifier;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;

/**
 * Download/Upload Task
 *
 */

public abstract class AbstractTransmitter {

    protected TransferTask task;
    /**
     * Timed retries used since start(); retryTransmit allows two, so a third fault goes on to the
     * network check.
     */
    protected int retryCount = 0;
    /**
     * Network checks used since start(); signalNetworkProcess marks the task errored once this
     * reaches 2.
     */
    protected int signalRetryCount = 0;
    /**
     * When true, handleFault leaves the state unchanged for faults that reach its network and
     * retry branch.
     */
    protected boolean faultHandlingDisabled = false;
    /**
     * One-shot: if set when retries run out, the task is marked errored instead of checking the
     * network, and the flag is cleared.
     */
    protected boolean faultPending = false;
    /**
     * One-shot: the next fault reaching the retry step marks the task errored without retrying,
     * and the flag is cleared.
     */
    protected boolean noRetryServerError = false;

    public AbstractTransmitter(TransferTask task) {
        this.task = task;
    }

    protected abstract void transmit();

    /**
     * Resets the retry counters and starts transmitting.
     */
    public void start() {
        // Counters are reset only here; prepare() and transmit() called from retries or network
        // checks keep them.
        retryCount = 0;
        signalRetryCount = 0;
        prepare();
        transmit();
    }

    public abstract void pauseByUser();

    public abstract void prepare();

    public abstract void onRemove();

    /**
     * Decides the task's next state after a failed transmission.
     */
    protected void handleFault() {
        NetdiskLog.debug("AbstractTransmitter", "transmit handleFault ");
        // Checks run in order and the first match wins: a nonzero subState ends in the error state
        // ahead of any network test.
        if (task.subState != 0) {
            task.updateState(task.getErrorState());
            NetdiskLog.debug("AbstractTransmitter",
                    "transmit handleFault EXTRAINFONUM_NO");
        } else if (isSignalNetwork()) {
            NetdiskLog.debug("AbstractTransmitter",
                    "transmit handleFault isSignalNetwork");
            task.updateState(task.getInitialState());
        } else if(isPreViewSignalNetwork()) {
            NetdiskLog.debug("AbstractTransmitter",
                    "transmit handleFault isPreViewSignalNetwork");
            task.updateState(task.getErrorState());
            MessageDispatcher.sendMessage(100, 0, 0);
        } else if (!faultHandlingDisabled) {
            // No connection while progress is not negative sends the task back to its initial
            // state to wait, without using a retry.
            if (!NetworkUtils
                    .isNetworkConnected(NetDiskApplication.instance) && task.getProgress() >= 0) {
                task.updateState(task.getInitialState());
                NetdiskLog.debug("AbstractTransmitter",
                        "transmit handleFault noNetWork");
            } else if (NetworkUtils.isWifiUnavailableWithCapability(NetDiskApplication.instance)){
                task.updateState(task.getInitialState());
                NetdiskLog.debug("AbstractTransmitter",
                        "transmit handleFault 55");
                NetdiskLog.debug("AbstractTransmitter",
                        "processState waitingWifi setPendingState");
            } else {
                if (noRetryServerError) {
                    NetdiskLog
                            .debug("AbstractTransmitter",
                                    "transmit handleFault isNoRetryServerError");
                    noRetryServerError = false;
                    task.updateState(task.getErrorState());
                } else {
                    // Example: faults one and two each start a retry after 10 s (retryCount 1,
                    // then 2); the third finds retryCount 2, so unless faultPending is set a
                    // network check starts.
                    if (!retryTransmit()) {
                        if (faultPending) {
                            faultPending = false;
                            task.updateState(task.getErrorState());
                        } else {
                            // 当网络不稳定时，先检查网络是否可连接，连接则继续传输
                            signalNetworkProcess();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the network in the background up to two times before giving up.
     */
    protected void signalNetworkProcess() {
        // Two checks per start(): signalRetryCount 0 and 1 start a check, 2 marks the task
        // errored.
        if (signalRetryCount >= 2) {
            task.updateState(task.getErrorState());
        } else {
            NetdiskLog.debug("AbstractTransmitter",
                    "signalNetworkProcess retry times = " + signalRetryCount);
            signalRetryCount++;
            NetdiskLog.debug("AbstractTransmitter", "signalNetworkProcess");
            // The result arrives in NetworkCheckListener, which restarts this transmitter or
            // resets the task state.
            NetWorkVerifier verifier = new NetWorkVerifier(
                    new NetworkCheckListener(this));
            verifier.start();
        }
    }

    protected boolean isSignalNetwork() {
        // Reads the static TransferTask.sSuppressNotify, so every transmitter gets the same
        // answer.
        return TransferTask.sSuppressNotify;
    }

    protected boolean isPreViewSignalNetwork() {
        // False here, so the handleFault branch that also sends message 100 runs only where a
        // subclass overrides this.
        return false;
    }

    /**
     * Retries the transmission up to two times, waiting 10 seconds before each attempt.
     *
     * @return
     *        true if a retry was started
     *        false if no retry is left or the wait was interrupted
     */
    protected boolean retryTransmit() {
        if (retryCount < 2) {
            NetdiskLog.debug("AbstractTransmitter", "transmit retry times = "
                    + retryCount);
            retryCount++;
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                NetdiskLog.error("AbstractTransmitter", "retry InterruptedException ", e);
                // An interrupt counts as no retry, so handleFault falls back to faultPending or
                // the network check; retryCount was still used up.
                return false;
            }
            prepare();
            transmit();
            return true;
        } else {
            return false;
        }
    }

}
