package com.baidu.netdisk.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Watches the search box of {@link SearchActivity}. The box filters the search history by itself
 * while the user types; once the text is cleared, the whole history list is opened again (after
 * the same short delay as on start), so an earlier search can be picked.
 */
class SearchTextWatcher implements TextWatcher {

    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s) && !activity.isDestroying()) {
            activity.showHistory();
        }
    }
}
