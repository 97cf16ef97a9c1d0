/*
 * Shows and dismisses the app's modal dialogs and sends accessibility announcements. The flow
 * dialog is kept in the static flowDialog field so that FlowOkListener and FlowCancelListener can
 * dismiss it. Whether it is shown depends on the persisted "showdialog" flag and on
 * AppConfig.isDebugMode. The show path clears isDebugMode and dismissFlowDialog sets it again. The
 * no-wifi dialog is not kept in a field; it is handed straight to its two listeners.
 */
package com.baidu.xcloud.netdisk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk_ss.R;

public class DialogHelper {
    /**
     * Read by the listeners in this package; it holds the latest flow dialog and stays null until
     * showFlowDialog gets past its check.
     */
    static Dialog flowDialog;

    public static void showFlowDialog(Context context) {
        // Both must be true. "showdialog" defaults to true and is set false only by
        // FlowOkListener, and isDebugMode is cleared just below, so a second call before
        // dismissFlowDialog shows nothing.
        if (ConfigStore.getBoolean("showdialog", true) && AppConfig.isDebugMode) {
            NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Show_FLOW_Dialog");
            AppConfig.isDebugMode = false;
            // Stores "finishshowdialog" as false and commits before the dialog appears, so
            // isFlowDialogFinished reports false until the OK listener stores true.
            ConfigStore.setBoolean("finishshowdialog", false);
            ConfigStore.commit();
            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
            flowDialog = new Dialog(context, R.style.BaiduNetDiskDialogTheme);
            flowDialog.setContentView(linearLayout);
            // Not cancelable, so the back key cannot close it and only the two buttons leave the
            // dialog.
            flowDialog.setCancelable(false);
            flowDialog.show();
            Button buttonOk = (Button) linearLayout.findViewById(R.id.dialog_button_ok);
            buttonOk.setOnClickListener(new FlowOkListener(context));
            Button buttonCancel = (Button) linearLayout.findViewById(R.id.dialog_button_cancel);
            buttonCancel.setOnClickListener(new FlowCancelListener(context));
        }
    }

    public static void dismissFlowDialog() {
        if (flowDialog != null) {
            // Restores the flag that showFlowDialog cleared, which lets a later call show the
            // dialog again.
            AppConfig.isDebugMode = true;
            flowDialog.dismiss();
        }
    }

    public static boolean isFlowDialogSuppressed() {
        return false;
    }

    public static boolean isFlowDialogFinished() {
        // Defaults to true when the key was never written, because isFlowDialogSuppressed returns
        // false; after showFlowDialog runs, the stored false takes over.
        return ConfigStore.getBoolean("finishshowdialog", !isFlowDialogSuppressed());
    }

    public static void announceAccessibilityText(Context context, View view, CharSequence text) {
        // Announcement events need API 14 or later; on older devices the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (context != null && view != null) {
                AccessibilityManager manager =
                        (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Needs a parent because the event is sent through view.getParent(); a view that
                // is not attached gets no announcement.
                if (manager.isEnabled() && view.getParent() != null) {
                    AccessibilityEvent event = AccessibilityEvent
                            .obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                    view.onInitializeAccessibilityEvent(event);
                    event.getText().add(text);
                    // onInitializeAccessibilityEvent copies the view's content description into
                    // the event, and clearing it leaves only the added text to be spoken.
                    event.setContentDescription(null);
                    view.getParent().requestSendAccessibilityEvent(view, event);
                }
            }
        }
    }

    /**
     * No check and no stored reference here: each call creates a new dialog and passes that
     * instance to both listeners.
     */
    public static void showNoWifiDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.no_wifi_dialog, null);
        Dialog dialog = new Dialog(context, R.style.BaiduNetDiskDialogTheme);
        dialog.setContentView(linearLayout);
        dialog.setCancelable(false);
        dialog.show();
        Button buttonOk = (Button) linearLayout.findViewById(R.id.dialog_button_ok);
        buttonOk.setOnClickListener(new WifiSettingsListener(dialog, context));
        Button buttonCancel = (Button) linearLayout.findViewById(R.id.dialog_button_cancel);
        buttonCancel.setOnClickListener(new ExitAppListener(dialog));
    }
}
