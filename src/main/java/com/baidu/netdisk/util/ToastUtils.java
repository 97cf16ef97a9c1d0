/*
 * Every public method below passes a fixed duration to showRes or showText: showRes turns a
 * resource id into its text and hands it to showText, which shows the toast on the main thread.
 * The only shared state is the main-thread handler. A null context, a null text or resource id 0
 * drops the call without a toast.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.netdisk.NetDiskApplication;

/**
 * Shows toasts from any thread: a call off the main thread is posted to it. The text is a string
 * resource id or a text; the short and long forms differ only in how long the toast stays.
 */
public final class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posting works whichever thread first
     * touches this class.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    // ------------------------------------------------------------------ short

    public static void show(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    /** Shows the string resource with the application context. */
    public static void showToastById(int resId) {
        // If the application instance is null, showRes returns without a toast.
        showRes(NetDiskApplication.getInstance(), resId, Toast.LENGTH_SHORT);
    }

    /**
     * Despite the name, this is the same as showToast, because showText already moves the toast to
     * the main thread when needed.
     */
    public static void showToastOnUiThread(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastOnUiThread(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    // ------------------------------------------------------------------ long

    public static void showLong(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToastText(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_LONG);
    }

    // ------------------------------------------------------------------ output

    private static void showRes(final Context context, final int resId, final int duration) {
        // Id 0 is never a valid resource, so it is skipped before getText could throw for it.
        if (context == null || resId == 0) {
            return;
        }
        showText(context, context.getText(resId), duration);
    }

    private static void showText(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        // Toast.makeText on a thread without a looper throws, so only a call already on the main
        // looper shows the toast directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // The runnable keeps the context and text until the main thread runs it.
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
