/*
 * Input filter that caps an edit text's content at its owner's mMaxByteLength, counted in UTF-8
 * bytes. It trims the inserted text from its end until the edited result fits, and reports each
 * measured length to the owner's watcher if one is set.
 */
package com.baidu.netdisk.ui.widget;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.baidu.netdisk.util.NetdiskLog;

import java.io.UnsupportedEncodingException;

class ByteLengthInputFilter implements InputFilter {

    final LengthLimitedEditText editText;

    ByteLengthInputFilter(LengthLimitedEditText editText) {
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean exceed;
        int existedLength = 0;
        CharSequence result = source;
        do
        {
            try
            {
                // Builds the text as it would read after this edit without changing dest; end
                // shrinks on each pass, so later passes measure a shorter insertion.
                SpannableStringBuilder spanText = new SpannableStringBuilder(dest).replace(dstart, dend, source.subSequence(start, end));
                existedLength = spanText.toString().getBytes("UTF-8").length;
            }
            catch(UnsupportedEncodingException e)
            {
                NetdiskLog.error("LengthLimitedEditText", "", e);
                return "Exception";
            }
            // Example: a limit of 6, dest "abcd" and an inserted 3-byte character give 7 bytes, so
            // end drops by one and the empty insertion (4 bytes) is returned.
            exceed = existedLength > editText.mMaxByteLength;
            // The watcher hears every pass, so it may see a length above the limit before the
            // trimmed one.
            if(editText.mEditTextWatcher != null)
                editText.mEditTextWatcher.onByteLengthChanged(existedLength);
            if(exceed) {
                // Each pass drops one char, or one whole surrogate pair, from the end of the insertion.
                end--;
                if(end > start && Character.isHighSurrogate(source.charAt(end - 1)))
                    end--;
                result = source.subSequence(start, end);
                continue;
            }
            break;
        }
        while(true);
        return result;
    }
}
