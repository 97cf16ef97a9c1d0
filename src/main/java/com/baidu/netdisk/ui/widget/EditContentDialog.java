/*
 * Builds a dialog in code from a title line, a single-line LengthLimitedEditText and an
 * equal-width pair of buttons, then lets the caller fill it through setters. build creates it
 * without showing it. setTitle and the button setters forward to the held views. getEditText hands
 * out the field so the caller can set its byte limit, watcher and text. Nothing is wired by
 * default, so the caller must set the texts and listeners before show.
 */
package com.baidu.netdisk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a text field and two buttons (left and right), whose texts and click
 * listeners the caller sets. Used by the resource web page to offer saving a found file to the
 * netdisk or downloading it.
 */
public class EditContentDialog extends Dialog {

    private final TextView mTitle;
    private final LengthLimitedEditText mEditText;
    private final Button mLeftBtn;
    private final Button mRightBtn;

    private EditContentDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature can no longer be requested
        // once content is added; it also removes the window's own title, which is why setTitle is
        // redirected to mTitle below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels and truncated, e.g. 32 px at density 2.0 or 24 px at 1.5.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(mTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mEditText = new LengthLimitedEditText(context);
        mEditText.setSingleLine(true);
        root.addView(mEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mLeftBtn = new Button(context);
        mRightBtn = new Button(context);
        // Width 0 with weight 1 on both buttons splits the row's width evenly between them,
        // whatever their texts.
        buttons.addView(mLeftBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(mRightBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCanceledOnTouchOutside(true);
    }

    /**
     * @return a new dialog on the given (activity) context, not shown yet
     */
    public static EditContentDialog build(Context context) {
        return new EditContentDialog(context);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public LengthLimitedEditText getEditText() {
        return mEditText;
    }

    public void setLeftBtnText(int textId) {
        mLeftBtn.setText(textId);
    }

    public void setRightBtnText(int textId) {
        mRightBtn.setText(textId);
    }

    /**
     * The listener replaces any earlier one, and a click does not close the dialog, so the
     * listener must call dismiss itself if it should.
     */
    public void setLeftBtnOnClickListener(View.OnClickListener listener) {
        mLeftBtn.setOnClickListener(listener);
    }

    public void setRightBtnOnClickListener(View.OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }
}
