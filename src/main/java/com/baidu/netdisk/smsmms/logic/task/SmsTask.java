/*
 * Base for backup and restore tasks, built as a small state machine. Each task lazily creates one
 * instance of each of its four State objects, and subclasses forward start and cancel to whichever
 * one is current. Each getter returns the same instance every time, so callers such as
 * SmsTaskManger compare states by identity.
 */
package com.baidu.netdisk.smsmms.logic.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;

public abstract class SmsTask {

    /**
     * Stays -1 until a subclass constructor sets it: 0 for an automatic backup, 1 for a manual
     * backup, 2 for a restore.
     */
    protected int state = -1;

    protected State currentState;

    private State readyState;

    private State startState;

    private State startStateHolder;

    private State doneState;

    /**
     * Subclass constructors must call this so that currentState is the StartState before start.
     */
    protected void initState() {
        this.currentState = getStartStateHolder();
    }

    public abstract void execute();

    public abstract void start();

    public abstract void cancel();

    public abstract void stop();
    
    public int getState() {
        return state;
    }

    public void setCurrentState(State state) {
        // Stores any different state, null included; passing in the current state again leaves it
        // unchanged.
        if (state == null || state != this.currentState) {
            this.currentState = state;
        }
    }

    public State getCurrentState() {
        return this.currentState;
    }

    public State getReadyState() {
        if (readyState == null) {
            readyState = new ReadyState(this);
        }
        return readyState;
    }

    public State getStartState() {
        if (startState == null) {
            // The state named start state is a RunningState, while getStartStateHolder returns the
            // StartState in which every task begins.
            startState = new RunningState(this);
        }
        return startState;
    }

    public State getStartStateHolder() {
        if (startStateHolder == null) {
            startStateHolder = new StartState(this);
        }
        return startStateHolder;
    }

    public State getDoneState() {
        if (doneState == null) {
            doneState = new DoneState(this);
        }
        return doneState;
    }

    // reports the result on a background thread when something succeeded
    protected void logBackupResult(Context context, int code, int local, int cloud) {
        String token = AccountUtils.getInstance().getBduss();
        // Callers here pass the success and failure counts as the last two arguments, so nothing
        // is reported when the success count is 0 or no BDUSS is available.
        if (context != null && local > 0 && !TextUtils.isEmpty(token)) {
            DeviceSmsSyncTask syncTask = new DeviceSmsSyncTask(this, context, token, code, local, cloud);
            new Thread(syncTask).start();
        }
    }
}
