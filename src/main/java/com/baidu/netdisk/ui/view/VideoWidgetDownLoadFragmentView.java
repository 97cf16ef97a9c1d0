/*
 * Shows whether the video player plugin can be installed, updated, or is already current, and
 * starts its download through VideoWidgetPresenter. Each onResume recomputes one of three button
 * states from a storage-ready check and the plugin manager's version check. Clicks read the stored
 * state, reset the progress bar to 0 and ask the presenter to download. The presenter reports
 * progress back through reSetDownLoadProgress, which swaps the button for the progress bar. The
 * presenter is created in onCreateView, and its receivers are unregistered in onDestroyView.
 */
package com.baidu.netdisk.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netdisk.ui.presenter.VideoWidgetPresenter;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk.ui.widget.TextProgressbar;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

/**
 *@desc 视频播放器插件下载和显示选择视图
 */
public class VideoWidgetDownLoadFragmentView extends BaseFragment implements View.OnClickListener, IVideoWidgetView {

    private static final String TAG = "VideoWidgetDownLoadFragmentView";

    /**
     * These three values are the only states setDownLoadButtonState handles; onClick starts a
     * download only in INSTALL and UPDATE.
     */
    private static final int DOWN_LOAD_STATE_INSTALL = 0;
    private static final int DOWN_LOAD_STATE_UPDATE = 1;
    private static final int DOWN_LOAD_STATE_NEWEST = 2;

    private static final int DOWN_LOAD_PROGRESS_100 = 100;

    private VideoWidgetPresenter mVideoWidgetPresenter;
    private Button mDownLoadButton;
    /**
     * Holds the last state set by setDownLoadButtonState, and onClick reads it to decide whether a
     * tap starts a download.
     */
    private int mDownLoadButtonState;
    private TextView mNewtestTextView;
    private TextView mAlreadyInstall;
    private TextProgressbar mDownLoadProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.fragment_video_widget_down_load, null, false);
        initView();
        mVideoWidgetPresenter = new VideoWidgetPresenter(getContext(), this);
        return mLayoutView;
    }

    @Override
    public void onDestroyView() {
        mVideoWidgetPresenter.unregisterReceivers();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Each return to the fragment rebuilds the state, which also hides any progress bar left
        // from an earlier download.
        reSetDownLoadButton();
        super.onResume();
    }

    @Override
    public void reSetDownLoadButton() {
        // Fragment未附加到Context时不处理
        if (getContext() != null) {
            // A ready result with a newer plugin version gives UPDATE, a ready result without one
            // gives NEWEST, and a not-ready result gives INSTALL.
            boolean isInstalled = OpenFileHelper.getInstance().isStorageReady(getContext());
            if (isInstalled) {
                if (VideoPlayerPluginManager.getInstance().hasNewVersion()) {
                    setDownLoadButtonState(DOWN_LOAD_STATE_UPDATE);
                } else {
                    setDownLoadButtonState(DOWN_LOAD_STATE_NEWEST);
                }
            } else {
                setDownLoadButtonState(DOWN_LOAD_STATE_INSTALL);
            }
            NetdiskLog.i(TAG, "isInstalled:" + isInstalled);
        }
    }

    @Override
    public void reSetDownLoadProgress(int progress) {
        // Fragment未附加到Context时不处理
        if (getContext() != null) {

            // A non-negative value shows the bar and hides the button; a negative value leaves
            // visibility as it is but is still passed to the bar. For example, onClick passes 0,
            // so the bar appears empty before the presenter starts.
            if (progress >= 0) {
                hideDownLoadProgress(false);
            }

            mDownLoadProgressBar.setProgress(progress);
        }
    }

    private void setDownLoadButtonState(int state) {
        mDownLoadButton.setVisibility(View.VISIBLE);
        mAlreadyInstall.setVisibility(View.GONE);
        mDownLoadButtonState = state;
        NetdiskLog.i(TAG, "state::" + state);
        // The install text is the fallback, because the default case leaves buttonString unchanged
        // for unknown states.
        int buttonString = R.string.video_widget_down_load_install;

        // These steps first reset every view to the plain-button layout, so each case below only
        // needs to apply its own differences.
        hideDownLoadProgress(true);
        mNewtestTextView.setVisibility(View.GONE);
        mDownLoadButton.setEnabled(true);

        switch (state) {
            case DOWN_LOAD_STATE_INSTALL:
                buttonString = R.string.video_widget_down_load_install;
                break;
            case DOWN_LOAD_STATE_UPDATE:
                mNewtestTextView.setVisibility(View.VISIBLE);
                buttonString = R.string.video_widget_down_load_update;
                break;
            case DOWN_LOAD_STATE_NEWEST:
                buttonString = R.string.video_widget_down_load_newest;
                // The NEWEST case hides the button again after hideDownLoadProgress made it
                // visible, and shows the already-installed text in its place.
                mDownLoadButton.setVisibility(View.GONE);
                mAlreadyInstall.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        mDownLoadButton.setText(getResources().getString(buttonString));
    }

    private void hideDownLoadProgress(boolean isHide) {
        // The button is clickable only while the progress bar is hidden, so taps made during a
        // download are ignored.
        mDownLoadButton.setClickable(isHide);

        if (isHide) {
            mDownLoadProgressBar.setVisibility(View.GONE);
            mDownLoadButton.setVisibility(View.VISIBLE);
        } else {
            mDownLoadProgressBar.setVisibility(View.VISIBLE);
            mDownLoadButton.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mDownLoadButton = (Button) findViewById(R.id.video_widget_down_load_button);
        mDownLoadButton.setOnClickListener(this);

        mDownLoadProgressBar = (TextProgressbar) findViewById(R.id.video_widget_down_load_progress);
        mDownLoadProgressBar.setText(getResources().getString(R.string.video_widget_progress_installing));
        mDownLoadProgressBar.setTextSize(26f);

        mNewtestTextView = (TextView) findViewById(R.id.video_widget_newset_textview);
        mAlreadyInstall = (TextView) findViewById(R.id.video_widget_download_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        // Both INSTALL and UPDATE reset progress to 0, which shows the bar, and then start the
        // download; NEWEST and unknown states do nothing.
        switch (mDownLoadButtonState) {
            case DOWN_LOAD_STATE_INSTALL:
                // 重置进度为0
                reSetDownLoadProgress(0);
                mVideoWidgetPresenter.startDownload();
                break;
            case DOWN_LOAD_STATE_UPDATE:
                // 重置进度为0
                reSetDownLoadProgress(0);
                mVideoWidgetPresenter.startDownload();
                break;
            default:
                break;
        }
    }
}
