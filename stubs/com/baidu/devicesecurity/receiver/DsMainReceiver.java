/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the receiver of the push service's find-me
 * messages and the handler interfaces it hands them to. */
package com.baidu.devicesecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.devicesecurity.activity.DSApplication;
import com.baidu.devicesecurity.util.DSLogger;

/**
 * Receives find-me commands (action {@link #ACTION_COMMAND}, text in {@link #EXTRA_COMMAND}) and
 * passes each to the DSApplication's command handlers.
 */
public class DsMainReceiver extends BroadcastReceiver {

    public static final String ACTION_COMMAND = "com.baidu.devicesecurity.action.COMMAND";
    public static final String EXTRA_COMMAND = "command";

    private static final String TAG = "DsMainReceiver";

    /** Handles one command sent to the phone (e.g. locate, ring, lock). */
    public interface IHandleCommand {
        void onCommand(String command);
    }

    /** Hears account changes; reason is a SecurityConstData.ACCOUNT_CHANGE_REASON_* code. */
    public interface IHandleAccount {
        void onAccountChanged(String account, int reason);
    }

    /** Hears the outcome of binding (type 0) or unbinding (type 1) the push channel. */
    public interface IBindChannel {
        void onBindResult(int type, int errorCode, String channelId);
    }

    /** Hears the outcome of an account change, as a SecurityConstData code. */
    public interface IAccountNotify {
        void onAccountNotify(int notifyResult);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_COMMAND.equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        DSLogger.d(TAG, "command: " + command);
        if (command == null) {
            return;
        }
        DSApplication app = DSApplication.getInstance(context);
        for (IHandleCommand handler : app.getCommandHandleList()) {
            handler.onCommand(command);
        }
    }
}
