/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the feedback form (categories, content, contact, submit button, new-reply hint). */
package com.baidu.feedback.sdk.android.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.feedback.sdk.android.model.Category;
import com.baidu.feedback.sdk.android.model.Reply;
import com.baidu.feedback.sdk.android.model.UserSet;
import com.baidu.feedback.sdk.android.util.FeBaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The form: title bar with back and submit, a hint row for unread replies, one button per
 * category, the content box (500 characters) and the contact box (70 characters) with their
 * counters. initView builds it; setInfo fills categories and the reply hint.
 */
public class SubmitView {

    /** Hears the form's buttons. */
    public interface Listener {
        void onSubmitBack();

        void onMultiReplyClick();

        void onSingleReplyClick();
    }

    /** Whether the submit button may be pressed (shared with the hosting fragment). */
    public static boolean IS_CLICKABLE = false;
    /** Set when all replies were read, so the hint row is hidden on return. */
    public static boolean IS_NO_MSG = false;

    /** Used when the server sent no categories. */
    private static final String DEFAULT_CATEGORY_ID = "0";
    private static final String DEFAULT_CATEGORY_NAME = "\u610f\u89c1\u53cd\u9988";
    private static final String DEFAULT_CATEGORY_HINT = "\u8bf7\u8f93\u5165\u60a8\u7684\u610f\u89c1\u6216\u5efa\u8bae";

    private final Activity mActivity;
    private final Listener mListener;

    private CommonTitle mTitle;
    private LinearLayout mMsgll;
    private TextView mMsgText;
    private ImageView mLineView;
    private LinearLayout mCategoryRow;
    private EditText mContentEt;
    private TextView mContentSum;
    private EditText mAddEt;
    private TextView mAddTv;

    private final List<TextView> mBtList = new ArrayList<TextView>();
    private final List<String> mHintList = new ArrayList<String>();
    private final List<String> mIdList = new ArrayList<String>();
    private int mReplyCount;

    public SubmitView(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /** Builds the form and returns its root. */
    public View initView() {
        Activity a = mActivity;
        int pad = FeBaUtils.dip2px(a, 12);
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#f2f2f2"));

        mTitle = new CommonTitle(a, "\u610f\u89c1\u53cd\u9988", null, true);
        mTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSubmitBack();
            }
        });
        root.addView(mTitle, matchWrap());

        ScrollView scroll = new ScrollView(a);
        LinearLayout body = new LinearLayout(a);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        scroll.addView(body, matchWrap());
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mMsgll = new LinearLayout(a);
        mMsgll.setPadding(0, 0, 0, pad);
        mMsgText = new TextView(a);
        mMsgText.setTextColor(Color.parseColor("#2773dc"));
        mMsgll.addView(mMsgText);
        mMsgll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReplyCount == 1) {
                    mListener.onSingleReplyClick();
                } else if (mReplyCount > 1) {
                    mListener.onMultiReplyClick();
                }
            }
        });
        mMsgll.setVisibility(View.GONE);
        body.addView(mMsgll, matchWrap());

        mLineView = new ImageView(a);
        mLineView.setBackgroundColor(Color.parseColor("#dddddd"));
        body.addView(mLineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, FeBaUtils.dip2px(a, 1))));

        mCategoryRow = new LinearLayout(a);
        mCategoryRow.setOrientation(LinearLayout.HORIZONTAL);
        mCategoryRow.setPadding(0, pad, 0, pad);
        body.addView(mCategoryRow, matchWrap());

        mContentEt = new EditText(a);
        mContentEt.setGravity(Gravity.TOP);
        mContentEt.setLines(5);
        mContentEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
        body.addView(mContentEt, matchWrap());
        mContentSum = counter(a, "(0/500)");
        body.addView(mContentSum, matchWrap());

        mAddEt = new EditText(a);
        mAddEt.setSingleLine(true);
        mAddEt.setHint("\u8054\u7cfb\u65b9\u5f0f\uff08QQ/\u90ae\u7bb1/\u624b\u673a\uff09");
        mAddEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(70)});
        body.addView(mAddEt, matchWrap());
        mAddTv = counter(a, "(0/70)");
        body.addView(mAddTv, matchWrap());

        IS_CLICKABLE = false;
        mTitle.getRightButton().setBackgroundDrawable(new BackGroundSelector(a).getdrawble("disable", a));
        return root;
    }

    /**
     * Fills the category buttons (one default category when the list is empty) and the reply hint.
     * userSet colours the title bar.
     */
    public void setInfo(List<Category> categories, UserSet userSet, List<Reply> replies) {
        if (userSet != null) {
            mTitle.setBackgroundColor(userSet.getTitleBgColor());
        }
        mCategoryRow.removeAllViews();
        mBtList.clear();
        mHintList.clear();
        mIdList.clear();
        List<Category> list = new ArrayList<Category>();
        if (categories != null) {
            synchronized (categories) {
                list.addAll(categories);
            }
        }
        if (list.isEmpty()) {
            list.add(new Category(DEFAULT_CATEGORY_ID, DEFAULT_CATEGORY_NAME, DEFAULT_CATEGORY_HINT));
        }
        int pad = FeBaUtils.dip2px(mActivity, 6);
        for (Category c : list) {
            TextView bt = new TextView(mActivity);
            bt.setText(c.getCategoryName());
            bt.setTextColor(Color.parseColor("#333333"));
            bt.setGravity(Gravity.CENTER);
            bt.setPadding(pad, pad, pad, pad);
            mCategoryRow.addView(bt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mBtList.add(bt);
            mHintList.add(c.getCategoryDes());
            mIdList.add(c.getCategory_id());
        }
        mContentEt.setHint(mHintList.get(0));
        reSetInfoSumView(replies);
    }

    /** Shows "N new replies" when there are unread replies, else hides the hint row. */
    public void reSetInfoSumView(List<Reply> replies) {
        mReplyCount = replies == null ? 0 : replies.size();
        if (mReplyCount == 0) {
            mMsgll.setVisibility(View.GONE);
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mMsgText.setText("\u60a8\u6709" + mReplyCount + "\u6761\u65b0\u56de\u590d\uff0c\u70b9\u51fb\u67e5\u770b");
            mMsgll.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.GONE);
        }
    }

    /** Puts the input focus in the content box. */
    public void setFocus() {
        mContentEt.requestFocus();
    }

    public CommonTitle getTitle() {
        return mTitle;
    }

    public EditText getContentet() {
        return mContentEt;
    }

    public TextView getContentsum() {
        return mContentSum;
    }

    public LinearLayout getMsgll() {
        return mMsgll;
    }

    public ImageView getLineView() {
        return mLineView;
    }

    public EditText getAddet() {
        return mAddEt;
    }

    public TextView getAddtv() {
        return mAddTv;
    }

    public List<TextView> getBtList() {
        return mBtList;
    }

    public List<String> getHintList() {
        return mHintList;
    }

    public List<String> getIdList() {
        return mIdList;
    }

    private static TextView counter(Activity a, String text) {
        TextView tv = new TextView(a);
        tv.setText(text);
        tv.setGravity(Gravity.RIGHT);
        tv.setTextColor(Color.parseColor("#999999"));
        return tv;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
