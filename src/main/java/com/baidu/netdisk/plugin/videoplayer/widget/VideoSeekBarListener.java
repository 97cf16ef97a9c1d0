/*
 * Connects the video seek bar to its panel. Every progress change, whether from a drag or from
 * setVideoProgress, rewrites the panel's time labels. The big time label is visible only between
 * the start and stop of a touch. Touch start and stop are passed on to the panel's listener when
 * one is set.
 */
package com.baidu.netdisk.plugin.videoplayer.widget;

import android.view.View;
import android.widget.SeekBar;

class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerPanelView panelView;

    VideoSeekBarListener(VideoPlayerPanelView panelView) {
        this.panelView = panelView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        panelView.updateCurrentTime(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        panelView.mBigCurrpostion.setVisibility(View.VISIBLE);
        if (panelView.videoPlayerPanelViewListener != null) {
            panelView.videoPlayerPanelViewListener
                    .onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        panelView.mBigCurrpostion.setVisibility(View.GONE);
        if (panelView.videoPlayerPanelViewListener != null) {
            panelView.videoPlayerPanelViewListener.onStopTrackingTouch(seekBar);
        }
    }
}
