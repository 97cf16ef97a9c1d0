/*
 * Drives a video player's on-screen controls: a seek bar with time labels, play and retry buttons,
 * a loading spinner, and two popups for quality and volume. The host pushes playback state in
 * through the public setters, and user actions go out through VideoPlayerPanelViewListener. Views
 * are looked up in onFinishInflate, so the setters rely on it having run. The volume popup is
 * built there too, while the quality popup is built on first use. Seek and volume events are
 * handled by small listener classes in this package that reach into this view's package-private
 * fields.
 */
package com.baidu.netdisk.plugin.videoplayer.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;
import com.baidu.video.CyberPlayerSurface;

public class VideoPlayerPanelView extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = "VideoPlayerPanelView";

    private TextView videoDurationTV;

    private TextView mCurrPostion;

    private RelativeLayout mVideoSurfaceRelativeLayout;

    private RelativeLayout mController;

    private SeekBar videoSeekBar;

    private ImageButton playBtn;

    /**
     * Last position passed to setVideoProgress. It starts at 0, so an initial call with 0 leaves
     * the seek bar untouched.
     */
    private int currPositon;

    private LinearLayout videoRetryBox;

    private RelativeLayout videoRetryBtn;

    private LinearLayout videoLoadingBox;

    private ImageView mPrepareStatus;

    private Context context;

    /**
     * Loaded once in the constructor and started on mPrepareStatus whenever the loading box
     * appears.
     */
    private Animation myAnimationRotate;

    private TextView mProgressHint;

    private Button qulitiyBtn;

    private PopupWindow qualityPopWindow;

    VideoPlayerPanelViewListener videoPlayerPanelViewListener;

    /**
     * Quality codes handed to the listener by the popup buttons and accepted by
     * setQualityBtnState.
     */
    public static final int QUALITY_TYPE_ORINGIN = 100;

    public static final int QUALITY_TYPE_LOW = 101;

    /**
     * Package-private, like voiceSeekBar, audioManage and mBigCurrpostion, so the seek bar and key
     * listeners in this package can update them directly.
     */
    ImageButton voiceBtn;

    /**
     * Read from dimension resources when the popup is first built, then reused to place the popup
     * above its button.
     */
    private int qualityPopWindowWidth;

    private int qualityPopWindowHeight;

    private PopupWindow voiceControlBox;

    private int voiceBoxWidth;

    private int voiceBoxHeight;

    /**
     * Set inside initVoiceControlBox together with audioManage. Until then,
     * refreshVoiceSeekBarProgressByVolume and the key listener skip their work.
     */
    VerticalSeekBar voiceSeekBar;

    AudioManager audioManage;

    TextView mBigCurrpostion;

    public void setVideoPlayerPanelViewListener(VideoPlayerPanelViewListener listener) {
        this.videoPlayerPanelViewListener = listener;
    }

    /**
     * One listener instance per panel; it writes time labels back into this view.
     */
    private SeekBar.OnSeekBarChangeListener videoSeekBarChangeListener = new VideoSeekBarListener(
            this);

    private VerticalSeekBar.OnSeekBarChangeListener voiceSeekBarChangeListener = new VoiceSeekBarListener(
            this);

    /**
     * The rotation animation gets a linear interpolator, so the loading icon turns at a steady
     * rate instead of easing in and out.
     */
    public VideoPlayerPanelView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
        myAnimationRotate = AnimationUtils.loadAnimation(ctx,
                R.anim.my_rotate_animation);
        myAnimationRotate.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onFinishInflate() {
        mVideoSurfaceRelativeLayout = (RelativeLayout) this.findViewById(R.id.video_surfaceview);
        mController = (RelativeLayout) this.findViewById(R.id.controlbar);
        videoSeekBar = (SeekBar) this.findViewById(R.id.mediacontroller_progress);
        // The seek bar and play button start disabled and stay so until
        // enableVideoPlayerPanelView, which blocks input before playback is ready.
        videoSeekBar.setEnabled(false);
        videoSeekBar.setOnSeekBarChangeListener(videoSeekBarChangeListener);

        playBtn = (ImageButton) this.findViewById(R.id.pause);
        playBtn.setEnabled(false);
        playBtn.setOnClickListener(this);

        mCurrPostion = (TextView) this.findViewById(R.id.time_current);
        mBigCurrpostion = (TextView)this.findViewById(R.id.big_time_current);
        videoDurationTV = (TextView) this.findViewById(R.id.time);

        videoRetryBox = (LinearLayout) this.findViewById(R.id.retryBox);
        videoRetryBtn = (RelativeLayout) this.findViewById(R.id.retryBtn);
        videoRetryBtn.setOnClickListener(this);

        videoLoadingBox = (LinearLayout) this.findViewById(R.id.video_loading_box);

        mPrepareStatus = (ImageView) this.findViewById(R.id.showprepare);
        mProgressHint = (TextView) this.findViewById(R.id.cachehint);

        qulitiyBtn = (Button) this.findViewById(R.id.quality_btn);
        qulitiyBtn.setOnClickListener(this);

        voiceBtn = (ImageButton) this.findViewById(R.id.voice);
        voiceBtn.setOnClickListener(this);

        // Built eagerly, unlike the quality popup, so audioManage and voiceSeekBar exist for later
        // calls to refreshVoiceSeekBarProgressByVolume. It must follow the voiceBtn lookup,
        // because that refresh sets the button's icon.
        initVoiceControlBox();
    }

    /**
     * Handles clicks from the control bar and from the quality popup buttons, which register this
     * view as their listener in initQualityPopWindow. A quality choice updates the button label
     * and closes the popup before the listener is told.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.originQuality:
            qulitiyBtn.setText(R.string.origin_quality);
            hideQualityBox();
            if(videoPlayerPanelViewListener != null) {
                videoPlayerPanelViewListener.onQualityPopWindowItemClick(QUALITY_TYPE_ORINGIN);
            }
            break;
        case R.id.lowQuality:
            qulitiyBtn.setText(R.string.low_quality);
            hideQualityBox();
            if(videoPlayerPanelViewListener != null) {
                videoPlayerPanelViewListener.onQualityPopWindowItemClick(QUALITY_TYPE_LOW);
            }
            break;

        case R.id.retryBtn:
            if (videoPlayerPanelViewListener != null) {
                videoPlayerPanelViewListener.onRetryBtnClick();
            }
            break;

        case R.id.pause :
            if (videoPlayerPanelViewListener != null) {
                videoPlayerPanelViewListener.onPlayBtnClick();
            }
            break;

        case R.id.voice : {
                trigerVoiceSeekBar();
            }
            break;
        case R.id.quality_btn : {
            trigerQualityPopWindow();
        }
        default:
            break;
        }
    }

    /**
     * Toggles the quality popup, creating it on first use, and tells the listener whether it is
     * being shown or dismissed. For the vertical offset, a 40 px button, 100 px popup and 10 px
     * gap give yoff -150. The popup, normally dropped below the button, then ends 10 px above the
     * button's top.
     */
    private void trigerQualityPopWindow() {
        initQualityPopWindow();
        if(qualityPopWindow.isShowing()) {
            videoPlayerPanelViewListener.onQualityBoxClick(false);
            qualityPopWindow.dismiss();
        } else {
            videoPlayerPanelViewListener.onQualityBoxClick(true);
            int bottomGap = (int) context.getResources().getDimension(R.dimen.popwindow_bottom_gap);
            qualityPopWindow.showAsDropDown(qulitiyBtn, 0, - qulitiyBtn.getHeight() - qualityPopWindowHeight -bottomGap);
        }

    }

    /**
     * Builds the quality popup only once; later calls do nothing.
     */
    private void initQualityPopWindow() {
        if(qualityPopWindow == null) {
            qualityPopWindowWidth = (int) context.getResources().getDimension(R.dimen.quality_box_width);
            qualityPopWindowHeight = (int) context.getResources().getDimension(R.dimen.quality_box_height);
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(
                    R.layout.quality_popwindow, null);
            qualityPopWindow = new PopupWindow(viewGroup,
                    qualityPopWindowWidth, qualityPopWindowHeight);
            qualityPopWindow.setOutsideTouchable(true);
            qualityPopWindow.setFocusable(true);
            qualityPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // 这一行代码很重要，作用是点击popwindow其他区域，popWindow自动消失
            qualityPopWindow.setBackgroundDrawable(new BitmapDrawable());
            // Lets the popup's root view hold focus in touch mode, so key events reach its
            // content.
            viewGroup.setFocusableInTouchMode(true);
            ((Button) viewGroup.findViewById(R.id.originQuality)).setOnClickListener(this);
            ((Button) viewGroup.findViewById(R.id.lowQuality)).setOnClickListener(this);
        }
    }

    private void hideQualityBox() {
        if(qualityPopWindow != null) {
            if(qualityPopWindow.isShowing()) {
                qualityPopWindow.dismiss();
            }
        }
    }

    /**
     * Closes whichever popup is open; fullScreenMode uses it so no popup stays over the hidden
     * controls.
     */
    private void hideVisiblePopWindow() {
        if(voiceControlBox != null && voiceControlBox.isShowing()) {
            voiceControlBox.dismiss();
        }
        hideQualityBox();
    }

    /**
     * False while the popup has never been built.
     */
    public boolean isQualityBoxVisible() {
        if (qualityPopWindow != null) {
            return qualityPopWindow.isShowing();
        }
        return false;
    }

    /**
     * Toggles the volume popup, refreshing the seek bar from the current music volume before
     * showing it. The x offset centres the popup on the button: a 60 px button and a 40 px popup
     * give (60 - 40) / 2 = 10. The y offset puts the popup's bottom at the button's top.
     */
    private void trigerVoiceSeekBar() {
        initVoiceControlBox();
        if (voiceControlBox.isShowing()) {
            voiceControlBox.dismiss();
            videoPlayerPanelViewListener.onVoiceSeekBarClick(false);
        } else {
            videoPlayerPanelViewListener.onVoiceSeekBarClick(true);
            refreshVoiceSeekBarProgressByVolume();
            voiceControlBox.showAsDropDown(voiceBtn,
                    (voiceBtn.getWidth() - voiceBoxWidth) / 2, - voiceBtn.getHeight() - voiceBoxHeight);
        }
    }

    /**
     * False while the popup has never been built.
     */
    public boolean isVoiceSeekBarVisible() {
        if (voiceControlBox != null) {
            return voiceControlBox.isShowing();
        }
        return false;
    }

    /**
     * Builds the volume popup once. The vertical seek bar's maximum is the music stream's maximum
     * volume, so one seek bar step equals one volume step, and its progress starts at the current
     * volume. The key listener on the popup's root view follows hardware volume keys while that
     * view has focus.
     */
    private void initVoiceControlBox() {
        if (voiceControlBox == null) {
            voiceBoxWidth = (int) context.getResources().getDimension(R.dimen.voice_seekbar_width);
            voiceBoxHeight = (int) context.getResources().getDimension(R.dimen.voice_seekbar_height);
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(
                    R.layout.voice_control_box, null);
            voiceControlBox = new PopupWindow(viewGroup, voiceBoxWidth,
                    voiceBoxHeight);
            voiceControlBox.setOutsideTouchable(true);
            voiceControlBox.setFocusable(true);
            voiceControlBox.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // 这一行代码很重要，作用是点击popwindow其他区域，popWindow自动消失
            voiceControlBox.setBackgroundDrawable(new BitmapDrawable());
            viewGroup.setFocusableInTouchMode(true);

            voiceSeekBar = (VerticalSeekBar) viewGroup.findViewById(R.id.voiceSeekBar);
            audioManage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            voiceSeekBar.setMax(maxVolume);
            refreshVoiceSeekBarProgressByVolume();
            // Attached after the initial progress is set, so that first setProgress never reaches
            // VoiceSeekBarListener.
            voiceSeekBar.setOnSeekBarChangeListener(voiceSeekBarChangeListener);
            viewGroup.setOnKeyListener(new VolumeKeyListener(this));
        }
    }

    /**
     * Syncs the volume seek bar and the voice button icon with the current music volume; the icon
     * switches to mute at zero or below. Does nothing until initVoiceControlBox has created
     * audioManage and voiceSeekBar.
     */
    public void refreshVoiceSeekBarProgressByVolume() {
        if (audioManage != null) {
            int currentVolume = audioManage.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(voiceSeekBar != null) {
                voiceSeekBar.setProgress(currentVolume);
                if(currentVolume <= 0) {
                    voiceBtn.setImageResource(R.drawable.btn_mute_selector);
                } else {
                    voiceBtn.setImageResource(R.drawable.btn_voice_selector);
                }
            }
        }
    }

    /**
     * Writes the same formatted time to both the small and the big label. Skipped if either view
     * is missing.
     */
    public void updateCurrentTime(final int currentTimeInSeconds) {
        if (mCurrPostion != null && mBigCurrpostion != null) {
            String currentTimeStr = formatTime(currentTimeInSeconds);
            mCurrPostion.setText(currentTimeStr);
            mBigCurrpostion.setText(currentTimeStr);
        }
    }

    /**
     * Formats seconds as HH:MM:SS at an hour or more, otherwise as MM:SS; negative input is shown
     * as zero. For example, 3725 gives hour 1, min 2, second 5, so "01:02:05"; 125 gives "02:05";
     * -4 gives "00:00".
     */
    private String formatTime(final int timeSeconds) {
        int fixTimeSeconds = timeSeconds;
        if(fixTimeSeconds < 0) {
            fixTimeSeconds = 0;
        }
        int hour = fixTimeSeconds / 3600;
        int min = fixTimeSeconds % 3600 / 60;
        int second = fixTimeSeconds % 60;
        String timeStr;
        if(hour != 0){
            timeStr = String.format("%02d:%02d:%02d", hour, min, second);
        } else {
            timeStr = String.format("%02d:%02d", min, second);
        }
        return timeStr;
    }

    /**
     * The seek bar counts in seconds, matching setVideoDuration. A changed value reaches
     * VideoSeekBarListener.onProgressChanged, which is how the time labels follow playback.
     */
    public void setVideoProgress(final int currentTimeInSeconds) {
        if (currPositon != currentTimeInSeconds)
            videoSeekBar.setProgress(currentTimeInSeconds);

        currPositon = currentTimeInSeconds;
    }

    /**
     * Sets the seek bar maximum to the duration in seconds, so progress and max share a unit. It
     * shows the total in the same format as the current time.
     */
    public void setVideoDuration(final int durationTimeSeconds) {
        if (videoSeekBar != null && videoDurationTV != null) {
            videoSeekBar.setMax(durationTimeSeconds);
            videoDurationTV.setText(formatTime(durationTimeSeconds));
        }
    }

    /**
     * The visibility check keeps repeated calls from restarting the spin animation.
     */
    public void showProgressView() {
        if(videoLoadingBox.getVisibility() == View.GONE) {
            videoLoadingBox.setVisibility(View.VISIBLE);
            mPrepareStatus.startAnimation(myAnimationRotate);
        }
    }

    /**
     * Clears the animation along with hiding the box, so the icon no longer holds it while
     * invisible.
     */
    public void hideProgressView() {
        if(videoLoadingBox.getVisibility() == View.VISIBLE) {
            videoLoadingBox.setVisibility(View.GONE);
            mPrepareStatus.clearAnimation();
        }
    }

    /**
     * Showing the retry box also hides the loading spinner, so the two are not shown together.
     */
    public void showRetryBox() {
        if(videoRetryBox != null) {
            if(videoRetryBox.getVisibility() == View.GONE) {
                videoRetryBox.setVisibility(View.VISIBLE);
            }
            hideProgressView();
        }
    }

    public void hideRetryBox() {
        if(videoRetryBox != null && videoRetryBox.getVisibility() == View.VISIBLE){
            videoRetryBox.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps the button image; the play action itself goes through the listener's
     * onPlayBtnClick.
     */
    public void changePlayButtonState(boolean isPlaying) {
        if (isPlaying) {
            playBtn.setImageResource(R.drawable.btn_play_selector);
        } else {
            playBtn.setImageResource(R.drawable.btn_pause_selector);
        }
    }

    /**
     * The only place that re-enables the seek bar and play button after onFinishInflate disables
     * them.
     */
    public void enableVideoPlayerPanelView() {
        videoSeekBar.setEnabled(true);
        playBtn.setEnabled(true);
    }

    /**
     * Entering full screen hides the control bar, any open popup and the big time label. Leaving
     * it restores only the control bar, because the big label reappears only while the seek bar is
     * being dragged.
     */
    public void fullScreenMode(boolean isFullScreen) {
        if(isFullScreen) {
            mController.setVisibility(View.GONE);
            hideVisiblePopWindow();
            mBigCurrpostion.setVisibility(View.GONE);
        } else {
            mController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the loading text resource's format argument with the given percentage.
     */
    public void updateLoadingPersent(int persent) {
        CharSequence progressHint = getResources().getString(R.string.video_loading, persent);
        mProgressHint.setText(progressHint);
    }

    public void updateLoadingText(String text) {
        mProgressHint.setText(text);
    }

    /**
     * Clears the container first so only one surface is attached, then stretches the new surface
     * to fill it.
     */
    public void setCyberPlayerSurface(CyberPlayerSurface cyberPlayerSurface) {
        mVideoSurfaceRelativeLayout.removeAllViews();
        mVideoSurfaceRelativeLayout.addView(cyberPlayerSurface, new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    public void removeAllView() {
        mVideoSurfaceRelativeLayout.removeAllViews();
    }

    /**
     * Any type other than QUALITY_TYPE_ORINGIN shows the low quality label. The text colour
     * follows the enabled state, using the disable colour when off.
     */
    public void setQualityBtnState(int qualityType, boolean isEnable){
        if(qulitiyBtn != null){
            qulitiyBtn.setEnabled(isEnable);
            if(QUALITY_TYPE_ORINGIN == qualityType){
                qulitiyBtn.setText(R.string.origin_quality);
            }else{
                qulitiyBtn.setText(R.string.low_quality);
            }
            if(isEnable){
                qulitiyBtn.setTextColor(getResources().getColor(R.color.text_default_color));
            } else {
                qulitiyBtn.setTextColor(getResources().getColor(R.color.video_quality_btn_disable_color));
            }
        }
    }

    /**
     * Callbacks for user actions on the panel. VideoSeekBarListener forwards the seek bar
     * callbacks, and the box click callbacks report whether a popup is being shown (true) or
     * dismissed (false).
     */
    public interface VideoPlayerPanelViewListener {

        void onQualityPopWindowItemClick(int qualityType);

        void onStopTrackingTouch(SeekBar seekBar);

        void onStartTrackingTouch(SeekBar seekBar);

        void onRetryBtnClick();

        void onPlayBtnClick();

        void onQualityBoxClick(boolean show);

        void onVoiceSeekBarClick(boolean show);
    }
}
