/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the content of the feedback screen's message dialog (message and an OK button). */
package com.baidu.feedback.sdk.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.feedback.sdk.android.util.FeBaUtils;

/**
 * A message with an OK button below it; the caller sets the button's click listener.
 */
public class MyDialog extends LinearLayout {

    private final TextView mTitle;
    private final LinearLayout mSureBt;

    public MyDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = FeBaUtils.dip2px(context, 16);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.parseColor("#333333"));
        mTitle.setTextSize(16);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(pad, pad, pad, pad);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSureBt = new LinearLayout(context);
        mSureBt.setGravity(Gravity.CENTER);
        mSureBt.setPadding(pad, pad / 2, pad, pad / 2);
        mSureBt.setClickable(true);
        TextView ok = new TextView(context);
        ok.setText("\u786e\u5b9a");
        ok.setTextColor(Color.parseColor("#2773dc"));
        ok.setTextSize(16);
        mSureBt.addView(ok);
        addView(mSureBt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void SetTitleText(String text) {
        mTitle.setText(text);
    }

    public LinearLayout getSureBt() {
        return mSureBt;
    }
}
