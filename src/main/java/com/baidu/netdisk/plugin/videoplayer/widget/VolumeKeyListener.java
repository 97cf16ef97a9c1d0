/*
 * Keeps the volume seek bar in step with hardware volume keys while the volume popup's content has
 * focus. On each key-down of volume up or volume down, it sets the seek bar to the current music
 * volume plus or minus one. Key-up events and every other key are ignored.
 */
package com.baidu.netdisk.plugin.videoplayer.widget;

import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

class VolumeKeyListener implements View.OnKeyListener {
    final VideoPlayerPanelView panelView;

    VolumeKeyListener(VideoPlayerPanelView panelView) {
        this.panelView = panelView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Skipped until initVoiceControlBox has created audioManage.
            if (panelView.audioManage != null) {
                int currentVolume = panelView.audioManage
                        .getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
                if (panelView.voiceSeekBar != null) {
                    panelView.voiceSeekBar.setProgress(currentVolume);
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (panelView.audioManage != null) {
                int currentVolume = panelView.audioManage
                        .getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
                if (panelView.voiceSeekBar != null) {
                    panelView.voiceSeekBar.setProgress(currentVolume);
                }
            }
        }
        // Not consuming the event lets it continue to other handlers; this listener only updates
        // the seek bar.
        return false;
    }
}
