/*
 * Applies volume seek bar changes. Only changes made by the user are written to the music stream
 * volume, while the voice button icon is refreshed for every change received, switching to mute at
 * zero or below. Touch start and stop need no handling.
 */
package com.baidu.netdisk.plugin.videoplayer.widget;

import android.media.AudioManager;

import com.baidu.netdisk_ss.R;

class VoiceSeekBarListener implements VerticalSeekBar.OnSeekBarChangeListener {
    final VideoPlayerPanelView panelView;

    VoiceSeekBarListener(VideoPlayerPanelView panelView) {
        this.panelView = panelView;
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            // Flags 0 changes the volume without asking the system to show its volume UI.
            panelView.audioManage.setStreamVolume(AudioManager.STREAM_MUSIC,
                    progress, 0);
        }
        if (progress <= 0) {
            panelView.voiceBtn.setImageResource(R.drawable.btn_mute_selector);
        } else {
            panelView.voiceBtn.setImageResource(R.drawable.btn_voice_selector);
        }
    }
}
