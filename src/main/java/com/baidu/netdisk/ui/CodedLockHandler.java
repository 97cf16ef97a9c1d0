/*
 * Finishes the lock activity when message 1095 arrives and ignores all other messages.
 */
package com.baidu.netdisk.ui;

import android.os.Message;

import com.baidu.netdisk.util.WeakHandler;

/**
 * The activity goes to the super constructor and is not kept as a field here.
 */
class CodedLockHandler extends WeakHandler<CodedLockActivity> {
    
    public CodedLockHandler(CodedLockActivity activity) {
        super(activity);
    }

    @Override
    protected void onTargetMessage(CodedLockActivity activity, Message msg) {
        switch (msg.what) {
            case 1095:
                activity.finish();
                break;
            default:
                break;
        }
    }

}
