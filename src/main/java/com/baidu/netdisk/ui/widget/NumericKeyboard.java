package com.baidu.netdisk.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.netdisk_ss.R;

/**
 * On-screen number pad of the lock screens: rows 1 2 3 / 4 5 6 / 7 8 9 / cancel 0 delete, built
 * into the activity's R.id.numeric_keyboard container (or, when the layout has none, into a panel
 * at the bottom of the window). Key presses go to the {@link OnNumericKeyboardListener}.
 */
public class NumericKeyboard {

    /** Hears the pad's keys. */
    public interface OnNumericKeyboardListener {
        /** A digit key; keyCode is KeyEvent.KEYCODE_0 to KEYCODE_9. */
        void onNumericClick(int keyCode);

        /** The delete key (removes the last digit). */
        void onDeleteClick();

        /** The cancel key (leaves the screen). */
        void onCancleClick();
    }

    private static final int KEY_CANCEL = -1;
    private static final int KEY_DELETE = -2;

    /** Key rows, top to bottom; digits are their value, the others KEY_*. */
    private static final int[][] ROWS = {
            {1, 2, 3},
            {4, 5, 6},
            {7, 8, 9},
            {KEY_CANCEL, 0, KEY_DELETE}
    };

    private OnNumericKeyboardListener mListener;

    public NumericKeyboard(Activity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.numeric_keyboard);
        if (container == null) {
            container = addBottomPanel(activity);
        }
        container.removeAllViews();
        if (container instanceof LinearLayout) {
            ((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
        }
        for (int[] row : ROWS) {
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int key : row) {
                line.addView(createKey(activity, key),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            container.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnNumericKeyboardListener(OnNumericKeyboardListener listener) {
        mListener = listener;
    }

    private View createKey(Activity activity, final int key) {
        Button button = new Button(activity);
        if (key == KEY_CANCEL) {
            button.setText(android.R.string.cancel);
        } else if (key == KEY_DELETE) {
            button.setText("\u232b");
        } else {
            button.setText(String.valueOf(key));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnNumericKeyboardListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (key == KEY_CANCEL) {
                    listener.onCancleClick();
                } else if (key == KEY_DELETE) {
                    listener.onDeleteClick();
                } else {
                    listener.onNumericClick(KeyEvent.KEYCODE_0 + key);
                }
            }
        });
        return button;
    }

    private static ViewGroup addBottomPanel(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        content.addView(panel, lp);
        return panel;
    }
}
