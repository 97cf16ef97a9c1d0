/*
 * Builds the name dialog entirely in code and moves it between two modes by visibility alone.
 * Normal mode shows the edit text and the button row; loading mode hides both and shows a spinner
 * row that was added GONE. switch2LoadingMode and switch2NormalMode flip the three visibilities
 * together with cancelability, and isLoadingMode reads the spinner row back, so no separate mode
 * flag has to be kept in sync. The left button goes through a wrapper that reads mLeftListener at
 * click time, while the right button takes its listener directly.
 */
package com.baidu.netdisk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

/**
 * The name dialog of "new folder" and "rename": a title, one line of text input and a
 * cancel/confirm button pair. While the request runs it switches to loading mode, where a spinner
 * and a line of text take the place of the input and the buttons; on failure it switches back to
 * normal mode so the user can correct the name.
 */
public class EditLoadingDialog extends Dialog {

    private final ImageView mIconView;

    private final TextView mTitleView;

    private final LengthLimitedEditText mEditText;

    private final LinearLayout mLoadingLayout;

    private final TextView mLoadingTextView;

    private final LinearLayout mButtonLayout;

    private final Button mLeftBtn;

    private final Button mRightBtn;

    /**
     * Read on each left click; null makes the click close the dialog instead.
     */
    private View.OnClickListener mLeftListener;

    public EditLoadingDialog(Context context) {
        super(context);
        // Must precede setContentView, since window features cannot be requested after content is
        // added; it drops the window title, which is why setTitle writes into mTitleView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(context, 16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        mIconView = new ImageView(context);
        mIconView.setImageResource(R.drawable.category_new);
        titleLayout.addView(mIconView, new LinearLayout.LayoutParams(dp(context, 32), dp(context, 32)));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setText(R.string.create_folder);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half the padding by integer division, e.g. 33 px of padding gives a 16 px gap between
        // icon and title.
        titleParams.leftMargin = padding / 2;
        titleLayout.addView(mTitleView, titleParams);
        content.addView(titleLayout, matchWidth());

        mEditText = new LengthLimitedEditText(context);
        mEditText.setSingleLine(true);
        mEditText.setHint(R.string.new_folder);
        LinearLayout.LayoutParams editParams = matchWidth();
        editParams.topMargin = padding;
        content.addView(mEditText, editParams);

        mLoadingLayout = new LinearLayout(context);
        mLoadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLoadingLayout.setGravity(Gravity.CENTER_VERTICAL);
        mLoadingLayout.setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        mLoadingLayout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 32), dp(context, 32)));
        mLoadingTextView = new TextView(context);
        LinearLayout.LayoutParams loadingTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingTextParams.leftMargin = padding;
        mLoadingLayout.addView(mLoadingTextView, loadingTextParams);
        // Added GONE so it takes no space until switch2LoadingMode; isLoadingMode is therefore
        // false after construction.
        mLoadingLayout.setVisibility(View.GONE);
        content.addView(mLoadingLayout, matchWidth());

        mButtonLayout = new LinearLayout(context);
        mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLeftBtn = new Button(context);
        mLeftBtn.setText(R.string.cancel);
        mRightBtn = new Button(context);
        mRightBtn.setText(R.string.ok);
        mButtonLayout.addView(mLeftBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mButtonLayout.addView(mRightBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout.LayoutParams buttonParams = matchWidth();
        buttonParams.topMargin = padding;
        content.addView(mButtonLayout, buttonParams);

        // Until a listener is set, the left button just closes the dialog.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftListener != null) {
                    mLeftListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });

        setContentView(content);
        // Taps outside are ignored, but back still cancels in normal mode because the dialog stays
        // cancelable until switch2LoadingMode.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // Asks for the soft keyboard to be shown when the dialog's window takes focus, so the
            // name can be typed at once; the check skips this when getWindow returns null.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Builds the dialog in normal mode without showing it.
     */
    public static EditLoadingDialog build(Context context) {
        return new EditLoadingDialog(context);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void hideIcon() {
        mIconView.setVisibility(View.GONE);
    }

    public LengthLimitedEditText getEditText() {
        return mEditText;
    }

    /**
     * Setting a click listener on the returned button replaces the wrapper set in the constructor,
     * so the dismiss fallback and setLeftBtnOnClickListener stop working; use that setter instead.
     */
    public Button getLeftBtn() {
        return mLeftBtn;
    }

    public Button getRightBtn() {
        return mRightBtn;
    }

    public void setRightBtnText(int resId) {
        mRightBtn.setText(resId);
    }

    public void setLeftBtnText(int resId) {
        mLeftBtn.setText(resId);
    }

    /**
     * Goes straight onto the button, so with no listener the right button does nothing and the
     * dialog stays open.
     */
    public void setRightBtnOnClickListener(View.OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    /**
     * Only stores the listener; the constructor's wrapper calls it, so it can be set or cleared at
     * any time, before or after show.
     */
    public void setLeftBtnOnClickListener(View.OnClickListener listener) {
        mLeftListener = listener;
    }

    /**
     * The text shown next to the spinner in loading mode.
     */
    public void setLoadingText(int resId) {
        mLoadingTextView.setText(resId);
    }

    /**
     * Hides the input and the buttons and shows the spinner; back no longer closes the dialog.
     */
    public void switch2LoadingMode() {
        mEditText.setVisibility(View.GONE);
        mButtonLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        setCancelable(false);
    }

    /**
     * Shows the input and the buttons again, keeping the typed text.
     */
    public void switch2NormalMode() {
        mLoadingLayout.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
        mButtonLayout.setVisibility(View.VISIBLE);
        setCancelable(true);
    }

    public boolean isLoadingMode() {
        // Derived from the spinner row's visibility, which only the two switch methods change
        // after construction.
        return mLoadingLayout.getVisibility() == View.VISIBLE;
    }

    private static LinearLayout.LayoutParams matchWidth() {
        // Each call builds a fresh object because a LayoutParams belongs to one child; editParams
        // and buttonParams change their own topMargin.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels for this display and truncates toward zero, e.g. 32 dp at density
        // 1.5 gives 48 px and 16 dp at 1.33 gives 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
