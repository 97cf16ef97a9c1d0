/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * one reply in full (the question and the answer). */
package com.baidu.feedback.sdk.android.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.feedback.sdk.android.model.Reply;
import com.baidu.feedback.sdk.android.model.UserSet;
import com.baidu.feedback.sdk.android.util.FeBaUtils;

/**
 * Title bar with back, the user's question and the answer signed with
 * {@link Reply#FB_CUSTOMER_MANAGER_NAME}.
 */
public class DetailView {

    /** Hears the back button. */
    public interface Listener {
        void onDetailBack();
    }

    private final Activity mActivity;
    private final UserSet mUserSet;
    private final Listener mListener;
    private TextView mQuestion;
    private TextView mAnswer;
    private ScrollView mScroll;

    public DetailView(Activity activity, UserSet userSet, Listener listener) {
        mActivity = activity;
        mUserSet = userSet;
        mListener = listener;
    }

    /** Builds the screen and returns its root. */
    public LinearLayout initView() {
        int pad = FeBaUtils.dip2px(mActivity, 12);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#f2f2f2"));
        CommonTitle title = new CommonTitle(mActivity, "\u56de\u590d\u8be6\u60c5", mUserSet, false);
        title.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDetailBack();
            }
        });
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mScroll = new ScrollView(mActivity);
        LinearLayout body = new LinearLayout(mActivity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        mQuestion = new TextView(mActivity);
        mQuestion.setTextColor(Color.parseColor("#333333"));
        mQuestion.setPadding(0, 0, 0, pad);
        body.addView(mQuestion);
        mAnswer = new TextView(mActivity);
        mAnswer.setTextColor(Color.parseColor("#2773dc"));
        body.addView(mAnswer);
        mScroll.addView(body);
        root.addView(mScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /** Shows reply. */
    public void setInfo(Reply reply) {
        mQuestion.setText(reply.getQuestion());
        String name = Reply.FB_CUSTOMER_MANAGER_NAME;
        mAnswer.setText((name == null || name.length() == 0 ? "" : name + "\uff1a") + reply.getReply());
        mScroll.scrollTo(0, 0);
    }

    /** Takes the focus when the screen is shown again. */
    public void setFocus() {
        mScroll.requestFocus();
    }
}
