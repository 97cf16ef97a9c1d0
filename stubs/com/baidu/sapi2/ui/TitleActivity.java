/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the base of the
 * SDK's screens, with a title and a left and a right title button. */
package com.baidu.sapi2.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk_ss.R;

/**
 * Screen with a title bar (ids title, title_left_label_layout, title_btn_right). A layout without
 * some of these views simply lacks them. Subclasses call setupViews after setContentView.
 */
public abstract class TitleActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTitle = null;
    protected View mLeftBtn = null;
    protected Button mRightBtn = null;

    /**
     * Finds the title bar views and listens to both title buttons.
     */
    protected void setupViews() {
        View title = findViewById(R.id.title);
        mTitle = title instanceof TextView ? (TextView) title : null;
        mLeftBtn = findViewById(R.id.title_left_label_layout);
        View right = findViewById(R.id.title_btn_right);
        mRightBtn = right instanceof Button ? (Button) right : null;
        if (mLeftBtn != null) {
            mLeftBtn.setOnClickListener(this);
        }
        if (mRightBtn != null) {
            mRightBtn.setOnClickListener(this);
        }
    }

    protected void setTitleText(int resId) {
        if (mTitle != null) {
            mTitle.setText(resId);
        }
    }

    /**
     * Sets the labels; the left one goes to the left button when it is a text view.
     */
    protected void setBtnText(int leftResId, int rightResId) {
        if (mLeftBtn instanceof TextView) {
            ((TextView) mLeftBtn).setText(leftResId);
        }
        if (mRightBtn != null) {
            mRightBtn.setText(rightResId);
        }
    }

    protected void setBtnVisibility(int leftVisibility, int rightVisibility) {
        if (mLeftBtn != null) {
            mLeftBtn.setVisibility(leftVisibility);
        }
        if (mRightBtn != null) {
            mRightBtn.setVisibility(rightVisibility);
        }
    }

    /** Left title button; does nothing here. */
    protected void onLeftBtnClick() {
    }

    /** Right title button; does nothing here. */
    protected void onRightBtnClick() {
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == mLeftBtn) {
            onLeftBtnClick();
        } else if (v == mRightBtn) {
            onRightBtnClick();
        }
    }
}
