package com.baidu.netdisk.ui.widget.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

/**
 * The title bar shared by the second-level screens (file picker, settings, album backup...): a back
 * button on the left, a title in the middle and a text button on the right, which is the
 * select-all button of the pickers or another action the screen names with setRightButtonText.
 * <p>
 * It uses the same title layout as {@link BaseTitleBar}: when the activity's layout holds the
 * viewstub_mynetdisk_app_title stub it is inflated here, otherwise the title views are looked up
 * directly. A view the layout lacks is skipped, so every setter is safe to call.
 */
public class CommonTitleBarHelper implements View.OnClickListener {

    /**
     * Clicks of the title bar: the back button and the right-hand button.
     */
    public interface OnFilePickActivityTitleListener {

        /** The back button (left) was clicked. */
        void onBackClick();

        /** The right-hand button (select all, or the action the screen set) was clicked. */
        void onSelectAllBtnClick();
    }

    /** Title only: no spinner arrow, back and right button as set. */
    private static final int MODE_UNSPINNER = 0;

    /** Directory browsing of the file picker: back and select-all button shown. */
    private static final int MODE_DIRECTORY = 1;

    private final Activity mActivity;

    private View mBackLayout;
    private View mLeftLayout;
    private TextView mTitleView;
    private View mRightLayout;
    private TextView mRightTextView;
    private View mSpinnerView;

    private OnFilePickActivityTitleListener mListener;

    /** Whether the right button shows "select all" (true) or "deselect all" (false). */
    private boolean mSelectAllMode = true;

    private int mMode = MODE_UNSPINNER;

    /**
     * The activity's content view must be set, because the title views are looked up in it.
     */
    public CommonTitleBarHelper(Activity activity) {
        mActivity = activity;
        initView();
    }

    private void initView() {
        View stub = mActivity.findViewById(R.id.viewstub_mynetdisk_app_title);
        if (stub instanceof ViewStub) {
            ((ViewStub) stub).inflate();
        }
        mBackLayout = mActivity.findViewById(R.id.top_title_left_back_layout);
        mLeftLayout = mActivity.findViewById(R.id.top_title_left_layout);
        mTitleView = (TextView) mActivity.findViewById(R.id.top_title_center_layout);
        mRightLayout = mActivity.findViewById(R.id.top_title_right_layout);
        mRightTextView = (TextView) mActivity.findViewById(R.id.top_right_textview);
        mSpinnerView = mActivity.findViewById(R.id.ic_spinner);

        if (mBackLayout != null) {
            mBackLayout.setOnClickListener(this);
            mBackLayout.setVisibility(View.VISIBLE);
        }
        // The left label belongs to the main screen's title bar; the back button takes its place.
        if (mLeftLayout != null) {
            mLeftLayout.setVisibility(View.GONE);
        }
        if (mRightLayout != null) {
            mRightLayout.setOnClickListener(this);
        }
        change2DirectoryMode();
    }

    public void setOnFilePickActivityTitleListener(OnFilePickActivityTitleListener listener) {
        mListener = listener;
    }

    /**
     * Shows the title alone: the spinner arrow and the right-hand button are hidden until
     * setRightButtonVisible shows the button again.
     */
    public void change2UnspinnerMode() {
        mMode = MODE_UNSPINNER;
        setVisible(mSpinnerView, false);
        setVisible(mRightLayout, false);
    }

    /**
     * The file picker's browsing mode: back and the select-all button are shown.
     */
    public void change2DirectoryMode() {
        mMode = MODE_DIRECTORY;
        setVisible(mSpinnerView, false);
        setVisible(mRightLayout, true);
        setSelectAllBtnText(mSelectAllMode);
    }

    public void setAlbumText(int resId) {
        if (mTitleView != null) {
            mTitleView.setText(resId);
        }
    }

    public void setAlbumText(CharSequence text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * @param selectAll true shows "select all", false shows "deselect all"
     */
    public void setSelectAllBtnText(boolean selectAll) {
        mSelectAllMode = selectAll;
        if (mRightTextView != null && mMode == MODE_DIRECTORY) {
            mRightTextView.setText(selectAll ? R.string.select_all : R.string.deselect_all);
        }
    }

    public void setSelectAllBtnEnable(boolean enable) {
        if (mRightLayout != null) {
            mRightLayout.setEnabled(enable);
        }
        if (mRightTextView != null) {
            mRightTextView.setEnabled(enable);
        }
    }

    public void setBackLayoutVisible(boolean visible) {
        setVisible(mBackLayout, visible);
    }

    public void setRightButtonVisible(boolean visible) {
        setVisible(mRightLayout, visible);
    }

    public void setRightButtonText(int resId) {
        if (mRightTextView != null) {
            mRightTextView.setText(resId);
        }
    }

    public void setRightButtonText(CharSequence text) {
        if (mRightTextView != null) {
            mRightTextView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v == mBackLayout) {
            mListener.onBackClick();
        } else if (v == mRightLayout) {
            if (mMode == MODE_DIRECTORY && mRightTextView != null) {
                DialogHelper.announceAccessibilityText(mActivity, mRightTextView, mActivity
                        .getString(mSelectAllMode ? R.string.accessibility_select_all
                                : R.string.accessibility_deselect_all));
            }
            mListener.onSelectAllBtnClick();
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
