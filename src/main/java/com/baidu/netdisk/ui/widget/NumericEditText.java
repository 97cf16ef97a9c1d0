package com.baidu.netdisk.ui.widget;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.netdisk_ss.R;

/**
 * The four masked digit boxes of the lock screens, placed in the activity's
 * R.id.numeric_edit_text container (or, when the layout has none, near the top of the window).
 * Digits come from the number pad; when the fourth one is in, the code goes to the
 * {@link OnNumericEditTextListener}. Further digits are ignored until the boxes are cleared.
 */
public class NumericEditText {

    /** Hears a complete code. */
    public interface OnNumericEditTextListener {
        /** All four digits are entered; text is the code, e.g. "0427". */
        void onNumericEditTextFinish(String text);
    }

    /** Number of digits in a lock code. */
    private static final int CODE_LENGTH = 4;

    private final EditText[] mBoxes = new EditText[CODE_LENGTH];
    private final StringBuilder mText = new StringBuilder(CODE_LENGTH);
    private OnNumericEditTextListener mListener;

    public NumericEditText(Activity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.numeric_edit_text);
        if (container == null) {
            container = addTopPanel(activity);
        }
        container.removeAllViews();
        NumericLongClickListener longClick = new NumericLongClickListener(this);
        for (int i = 0; i < CODE_LENGTH; i++) {
            EditText box = new EditText(activity);
            box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            box.setTransformationMethod(PasswordTransformationMethod.getInstance());
            box.setGravity(Gravity.CENTER);
            box.setEms(1);
            // Input comes only from the number pad: no soft keyboard, no cursor, no paste menu.
            box.setFocusable(false);
            box.setCursorVisible(false);
            box.setOnLongClickListener(longClick);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            container.addView(box, lp);
            mBoxes[i] = box;
        }
    }

    public void setOnNumericEditTextListener(OnNumericEditTextListener listener) {
        mListener = listener;
    }

    /**
     * Adds the digit of keyCode (KeyEvent.KEYCODE_0 to KEYCODE_9); other codes and digits past
     * the fourth are ignored. The fourth digit hands the code to the listener.
     */
    public void onNumericClick(int keyCode) {
        if (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9 || mText.length() >= CODE_LENGTH) {
            return;
        }
        char digit = (char) ('0' + (keyCode - KeyEvent.KEYCODE_0));
        mBoxes[mText.length()].setText(String.valueOf(digit));
        mText.append(digit);
        if (mText.length() == CODE_LENGTH && mListener != null) {
            mListener.onNumericEditTextFinish(mText.toString());
        }
    }

    /** Removes the last digit, if any. */
    public void onDeleteClick() {
        if (mText.length() == 0) {
            return;
        }
        mText.deleteCharAt(mText.length() - 1);
        mBoxes[mText.length()].setText("");
    }

    /** Empties all boxes. */
    public void clearText() {
        mText.setLength(0);
        for (EditText box : mBoxes) {
            box.setText("");
        }
    }

    /** Empties all boxes so a new code can be typed after a refused one. */
    public void resetInput() {
        clearText();
    }

    private static ViewGroup addTopPanel(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        content.addView(panel, lp);
        return panel;
    }
}
