/*
 * Builds a borderless busy dialog in code: a rounded dark panel holding an indeterminate spinner
 * and a message line, on a transparent window. The build methods create it without showing it, and
 * the show methods also display it. The overloads taking a resource id resolve it to text through
 * the context first, then take the CharSequence path. setMessage can change the line while the
 * dialog is up.
 */
package com.baidu.netdisk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The small busy dialog ("spinner and a line of text") shown while a request runs. It has no
 * buttons; it is closed by the code that started it, or by back while cancelable.
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessageView;

    public LoadingDialog(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only the rounded panel below be seen, instead
            // of the window's default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int padding = dp(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is doubled, e.g. 32 dp against 16 dp elsewhere, leaving extra room
        // after the message.
        content.setPadding(padding, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        // setColor takes an ARGB int, so the top byte sets how see-through the panel is.
        background.setColor(0xE0303030);
        background.setCornerRadius(dp(context, 6));
        content.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 32), dp(context, 32)));

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        content.addView(mMessageView, textParams);
        // Called after mMessageView is created, since setMessage writes into it.
        setMessage(message);

        setContentView(content);
        // Outside taps are ignored; back still cancels because the dialog keeps the default
        // cancelable state.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the dialog without showing it.
     */
    public static LoadingDialog build(Context context, CharSequence message) {
        return new LoadingDialog(context, message);
    }

    public static LoadingDialog build(Context context, int messageResId) {
        return new LoadingDialog(context, context.getString(messageResId));
    }

    /**
     * Builds the dialog and shows it.
     */
    public static LoadingDialog show(Context context, CharSequence message) {
        LoadingDialog dialog = build(context, message);
        // The dialog is returned already shown, so the caller keeps it to dismiss it when the
        // request ends.
        dialog.show();
        return dialog;
    }

    public static LoadingDialog show(Context context, int messageResId) {
        return show(context, context.getString(messageResId));
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    public void setMessage(int messageResId) {
        mMessageView.setText(messageResId);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
