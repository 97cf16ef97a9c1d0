/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the list of unread replies. */
package com.baidu.feedback.sdk.android.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.feedback.sdk.android.model.Reply;
import com.baidu.feedback.sdk.android.model.UserSet;

import java.util.List;

/**
 * Title bar with back, then one row per reply showing the question it answers. A tapped row's
 * position goes to {@link Listener#onItemClick}.
 */
public class ReplyListView extends LinearLayout {

    /** Hears the list's back button and row taps. */
    public interface Listener {
        void onItemClick(int pos);

        void onReplyBack();
    }

    private final ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private List<Reply> mReplies;

    public ReplyListView(Activity activity, UserSet userSet, final Listener listener) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#f2f2f2"));
        CommonTitle title = new CommonTitle(activity, "\u56de\u590d\u5217\u8868", userSet, false);
        title.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyBack();
            }
        });
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView = new ListView(activity);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(position);
            }
        });
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Shows replies (the list is read again on each setFocus). */
    public void setReplyData(List<Reply> replies) {
        mReplies = replies;
        mAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        refresh();
    }

    /** Re-reads the replies (read ones were removed) and takes the focus. */
    public void setFocus() {
        refresh();
        mListView.requestFocus();
    }

    private void refresh() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.clear();
        if (mReplies != null) {
            for (Reply r : mReplies) {
                mAdapter.add(r.getQuestion());
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
