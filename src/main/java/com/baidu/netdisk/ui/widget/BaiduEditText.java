/*
 * Every constructor ends in init. init loads the platform clear icon and makes updateClearButton
 * run after each text change, and focus changes also call it. The icon sits in the right compound
 * slot only while the box is focused and not empty. onTouchEvent treats a finger lift at or to the
 * right of the icon's left edge as a tap on it.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * A text box with suggestions that shows a clear button at its right end while it has focus and
 * holds text; a tap on the button empties the box. The left and the other compound drawables are
 * left as the layout sets them.
 */
public class BaiduEditText extends AutoCompleteTextView {

    private Drawable mClearDrawable;

    public BaiduEditText(Context context) {
        super(context);
        init();
    }

    public BaiduEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaiduEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClearDrawable = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is square and scales with the font: a text size of 20 px gives a 30 px icon.
        int size = (int) (getTextSize() * 1.5f);
        // Explicit bounds are required because setCompoundDrawables draws with the bounds as
        // given, not the drawable's intrinsic size.
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Syncs the slot with any text the superclass constructor already set before this listener
        // existed.
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClearButtonShown()) {
            // Only the horizontal position is tested. For example, width 400, right padding 10 and
            // a 30 px icon give 360, so any lift at x of 360 or more clears the box.
            int clearLeft = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            if (event.getX() >= clearLeft) {
                // Emptying the text fires afterTextChanged, which removes the icon. Returning true
                // keeps the superclass from also handling this lift.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isClearButtonShown() {
        // The check compares identity, so a right drawable set by the layout never counts as the
        // clear button.
        return getCompoundDrawables()[2] == mClearDrawable;
    }

    private void updateClearButton() {
        // Ignores calls that arrive before init has loaded the icon.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable right = show ? mClearDrawable : null;
        // Re-setting happens only when the slot really changes. When the button is hidden, any
        // other right drawable is replaced with null.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}
