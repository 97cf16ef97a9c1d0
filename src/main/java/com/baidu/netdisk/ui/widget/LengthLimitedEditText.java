package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit text whose content may not exceed a number of UTF-8 bytes (file names on the server
 * are limited in bytes, not characters). Input that would pass the limit is cut by
 * {@link ByteLengthInputFilter}; the watcher hears each measured byte length.
 */
public class LengthLimitedEditText extends EditText {

    /** Told the byte length of the text as it is edited. */
    public interface EditTextWatcher {
        /** @param newLength the byte length of the text after the edit */
        void onLengthChanged(int newLength);

        /** Called by the filter with each byte length it measures. */
        default void onByteLengthChanged(int byteLength) {
            onLengthChanged(byteLength);
        }
    }

    /** No limit until setMaxByteLength is called. */
    int mMaxByteLength = Integer.MAX_VALUE;

    EditTextWatcher mEditTextWatcher;

    public LengthLimitedEditText(Context context) {
        super(context);
        init();
    }

    public LengthLimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LengthLimitedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFilters(new InputFilter[] {new ByteLengthInputFilter(this)});
    }

    /** Sets the largest number of UTF-8 bytes the text may hold. */
    public void setMaxByteLength(int maxByteLength) {
        mMaxByteLength = maxByteLength;
    }

    public int getMaxByteLength() {
        return mMaxByteLength;
    }

    public void setEditTextWatcher(EditTextWatcher watcher) {
        mEditTextWatcher = watcher;
    }
}
