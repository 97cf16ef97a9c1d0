/*
 * Plays one cloud or local video full screen, driving a CyberPlayer and a VideoPlayerPanelView,
 * and passes each player callback on as a message to the PlayerHandler built in initHandler. The
 * first onResume reads the call mode and the path lists from the intent. A local file that exists
 * is prepared at once; a cloud file gets a smooth URL built here and an asynchronous request for
 * its download link, answered by GetVideoPlayUrlResultReceiver. Playback runs preparePlay, then
 * doPreparePlay and prepareAsync, then onPrepared posting VIDEO_START. isCompletion together with
 * a null mMediaPlayer marks a released player that the play, seek and quality paths rebuild. In
 * online mode, isFileCouldNotBeOperate gates sharing, and a file that is not saved is deleted in
 * onDestroy.
 */
package com.baidu.netdisk.plugin.videoplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.listener.PowerChangedListener;
import com.baidu.netdisk.plugin.videoplayer.widget.VideoPlayerPanelView;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.ShareController;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk_ss.R;
import com.baidu.video.CyberPlayer;
import com.baidu.video.CyberPlayerSurface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * show video file.
 */
public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback,
		PowerChangedListener,
		VideoPlayerPanelView.VideoPlayerPanelViewListener,
		CyberPlayer.OnBufferingUpdateListener,
		CyberPlayer.OnCompletionListener,
		CyberPlayer.OnErrorListener,
		CyberPlayer.OnInfoListener,
		CyberPlayer.OnPreparedListener,
		CyberPlayer.OnSeekCompleteListener {
	/**
	 * log tag used by the Activity.
	 */
	private final static String TAG = "VideoPlayerActivity";

	/**
	 * Tag given to the full wake lock created in onCreate.
	 */
	private static final String POWER_LOCK = "VideoPlayerActivity";

	/**
	 * the key used to get the array list of the cloud path of the video to
	 * precess from the intent.
	 */
	private static final String VIDEO_PLAYER_PLUGIN_EXTRA_PATHS = "com.baidu.netdisk.plugin.videoplayer.EXTRA_PATHS";

	/**
	 * the key used to get the array list of the local path of the video to
	 * precess from the intent.
	 */
	private static final String VIDEO_PLAYER_PLUGIN_LOCAL_PATHS = "com.baidu.netdisk.plugin.videoplayer.LOCAL_PATHS";

	/**
	 * the key of the called mode in the intent, which is one of the value:
	 * CALLED_NORMAL, CALLED_TRANSMIT, CALLED_ONLINE, CALLED_SAVE, CALLED_OFFINE
	 */
	public static final String VIDEO_PLAYER_CALLED_FROM = "com.baidu.netdisk.plugin.videoplayer.from";

	/**
	 * Values for VIDEO_PLAYER_CALLED_FROM, read into mCalledMode. TRANSMIT and OFFINE hide the
	 * action bar. ONLINE turns on the save prompt, the save button and the delete-on-destroy
	 * check.
	 */
	public static final int CALLED_NORMAL = 0;

	public static final int CALLED_TRANSMIT = 1;

	public static final int CALLED_ONLINE = 2;

	public static final int CALLED_SAVE = 3;

	public static final int CALLED_OFFINE = 4;

	/**
	 * Boolean extra that is read only in CALLED_ONLINE mode.
	 */
	private static final String VIDEO_PLAYER_PLUGIN_FILE_EXIST = "com.baidu.netdisk.plugin.videoFile.exist";

	/**
	 * Read from the FILE_EXIST extra in online mode. When true, the exists toast shows,
	 * initControls keeps the delete buttons, and isFileCouldNotBeOperate returns false.
	 */
	boolean mIsFileOnAir = false;

	/**
	 * Set by onSaveButtonClicked. While it is true, an online file can be shared, and onDestroy
	 * does not delete it.
	 */
	boolean mIsFileSaved = false;

	private boolean mToastShowed = false;

	public static final String BUNDLE_FILE_LIST = "share_file";

	public static final String BUNDLE_FILE_ISDIR_LIST = "share_file_is_dir";

	private static final String VIDEO_PLAYER_PLUGIN_PACKAGE = "com.baidu.netdisk.plugin.videoplayer";

	/**
	 * App-private files directory given to CyberPlayer in onCreate as the place to load native
	 * libraries from.
	 */
	private static final String VIDEO_PLAYER_SO_PATH = "/data/data/" + AppConfig.packageName
			+ "/files";

	public static final String VIDEO_PLAYER_FROM_TRANSFER_LIST = "video_player_from_transfer_list";

	/**
	 * Number of refresh ticks that the controls stay visible during playback before
	 * refreshUIProgress hides them; see the trace there.
	 */
	private static final int REFRESH_COUNT = 30;

	private static final int END_SAVE_PROMPT = 1;

	/**
	 * Delay in milliseconds after which onResume's promptRunnable runs, measured from when the
	 * start-save prompt is shown.
	 */
	private static final long ONLINE_PLAYING_PROMPT_LENGTH = 5000L;

	// states of the flow alert dialog
	private static final int NO_SHOW = 1;

	/**
	 * showFlowAlertDialog sets SHOWING, and preparePlay does nothing while the state is SHOWING.
	 * Only NO_SHOW opens the mobile-data dialog, so in any other state playback prepares directly,
	 * even on mobile data.
	 */
	private static final int SHOWING = 2;

	private static final int HAS_SHOWED = 3;

	static final Object SYNC_QUIT = new Object();

	/**
	 * Holds the last delete or unsave confirmation dialog that was opened.
	 */
	Dialog tipDialog = null;

	/**
	 * Posted by onResume together with the start-save prompt; onDestroy removes it so it cannot
	 * run after destruction.
	 */
	Runnable promptRunnable = new DismissPromptRunnable(this);

	/**
	 * wake lock, keep the screen on when playing video.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * System broadcast sent once a minute. The receiver for it is registered in onCreate and
	 * unregistered in onDestroy, so it stays active for the activity's whole lifetime.
	 */
	private static final String TIME_TICK_ACTION = "android.intent.action.TIME_TICK";

	private static final int START_SAVE_PROMPT = 0;

	private static final int REFRESH_DELAY_TIME = 200;

	private RelativeLayout titleBarLayout = null;

	private TextView mVideoTitle = null;

	/**
	 * Null after playComplete and after onDestroy. onPlayBtnClick, onStopTrackingTouch and
	 * onQualityPopWindowItemClick rebuild it only when isCompletion is also true.
	 */
	CyberPlayer mMediaPlayer = null;

	CyberPlayerSurface mMediaSurface = null;

	/**
	 * Chosen by setPlayMode: the smooth URL, the local path or the download URL. An http, https or
	 * rtsp prefix counts it as a network source, which controls the buffering listener and the
	 * loading view.
	 */
	String videoPlayPath = null;

	// current seek mark
	private int currentPosition = 0;

	// 視頻是否播放完成
	boolean isCompletion = false;

	// 倒計時n秒，如果期間無操作則隱藏按鈕部分
	private int mBtnCount = 0;

	// 是否顯示按鈕
	private boolean mbIsBtnShow = true;

	// 屏幕寬、高
	private int screenWidth = 0;

	private int screenHeight = 0;

	// 上次觸摸時間
	private long mTouchTime = System.currentTimeMillis();

	/**
	 * Looked up in initControls, or in the resume branch of onResume if it is still null. Most of
	 * the UI methods use it without a null check.
	 */
	VideoPlayerPanelView mVideoPlayerPanelView;

	// the list of the path to process in this activity.
	private List<String> serverPath;

	/**
	 * Only the first entry is used, and only when that file exists on disk.
	 */
	private ArrayList<String> localPath;

	// flag of activity state
	boolean mQuitFlag = false;

	// 當前的播放品質標示，是流暢還是原畫
	int currentMode = -1;

	// 標示調用方式
	int mCalledMode = CALLED_NORMAL;

	// 播放流量提示對話框的狀態
	int mDialogStatus = NO_SHOW;

	/**
	 * TOUCH_OFFSET converted to pixels in initScreen. A touch inside this margin near the far
	 * edges does not hide visible controls.
	 */
	private float touchOffset;

	/**
	 * the cloud file info of the video in use.
	 */
	private CloudFile fileWrapper = null;

	/**
	 * Created once, on the first onResume. When it is non-null and isPause is true, a later
	 * onResume rebuilds the player instead of parsing the intent again.
	 */
	PlaybackInfo videoFileWrapper = null;

	/**
	 * Created on the first share-panel expansion and reused after that. The share-click methods
	 * rely on it already existing.
	 */
	private ShareController shareController = null;

	private boolean isShowActionBar;

	/**
	 * Every player callback checks this for null before posting to it. The result receivers post
	 * to it with the literals 2 and 9.
	 */
	PlayerHandler mUIHandler;

	/**
	 * Set by registerBatteryReceiver and cleared by onPause and onDestroy, so onResume registers
	 * the battery listener only when it is not already registered.
	 */
	private boolean hasRegister;

	private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

	private ImageView batteryView;

	private TextView timeView;

	private BatteryPowerListener sBatteryPowerListener;

	// 是否經過onPause
	private boolean isPause = false;

	private Context context;

	/**
	 * Playback position taken in onPause just before stop(). startPlayback seeks to it once and
	 * then clears it.
	 */
	private int onPauseTime = 0;

	private View mSavePromptView;

	private LinearLayout mFoldSaveLayout;

	private LinearLayout mUnFoldSaveLayout;

	ImageView mFoldSaveImageView;

	ImageView mUnFoldSaveImageView;

	TextView mFoldSaveTextView;

	TextView mUnFoldSaveTextView;

	private LinearLayout mFoldDeleteLayout;

	private LinearLayout mUnFoldDeleteLayout;

	/**
	 * The folded side bar with the save, delete and share entries. It starts hidden in
	 * initControls and follows the visibility of the controls.
	 */
	LinearLayout mRightControllerFoldBarLayout;

	LinearLayout mRightControllerUnfoldBarLayout;

	@Override
	protected int getLayoutId() {
		// Returns 0 because onCreate sets the layout itself with setContentView.
		return 0;
	}

	@Override
	protected void initView(Context context) {
	}

	@Override
	protected void initParam(Context context) {
	}

	@Override
	protected Handler initHandler() {
		// Keeps the handler in mUIHandler, where every listener callback and both result receivers
		// reach it.
		mUIHandler = new PlayerHandler(this);
		return mUIHandler;
	}

	/**
	 * Message codes posted to mUIHandler. Player callbacks map to CACHE_START, CACHE_END,
	 * CACHE_UPDATE, VIDEO_START, CMD_COMPLETE and CMD_ERROR_COMPLETE. CMD_EXIT and
	 * CMD_GET_DLINK_FINISHED also come from the result receivers as 2 and 9.
	 */
	private static final int CACHE_START = 4;

	private static final int CACHE_END = 5;

	private static final int CACHE_UPDATE = 6;

	private static final int CMD_CURRPOSITION = 1;

	private static final int CMD_EXIT = 2;

	private static final int CMD_COMPLETE = 7;

	private static final int CMD_ERROR_COMPLETE = 8;

	private static final int CMD_GET_DLINK_FINISHED = 9;

	private static final int TIME_CHANGED = 10;

	private static final int VIDEO_START = 3;

	private static final float TOUCH_OFFSET = 80f;

	/**
	 * refresh the current position to UI and control the buttons. this method
	 * must call by UI thread
	 */
	final void refreshUIProgress() {
		// Whenever a player exists, every branch posts CMD_CURRPOSITION again after 200 ms,
		// playing or not. playComplete and onStartTrackingTouch break the chain by removing that
		// message.
		if (mMediaPlayer != null) {
			// Cleared on every tick, so while a player exists the play, seek and quality paths
			// reuse it instead of rebuilding it.
			isCompletion = false;
			// Applies the current visibility on every tick. A hide chosen by the counter below
			// therefore takes effect on the next tick.
			setBtnStatus(mbIsBtnShow);
			if (mMediaPlayer.isPlaying()) {
				// 播放狀態
				if (!mbIsBtnShow) {
					// While the controls are hidden, the counter stays at 0 and the time labels
					// and progress bar are not updated.
					mBtnCount = 0;
					if (mUIHandler != null) {
						mUIHandler.sendEmptyMessageDelayed(CMD_CURRPOSITION, REFRESH_DELAY_TIME);
					}
				} else {
					if (mbIsBtnShow) {
						// The post-increment compares the old value. Counting from 0, the check
						// first passes on the 32nd tick with the controls shown, which is about
						// 6.4 s at 200 ms per tick. Any touch sets the count back to 0 through
						// dispatchTouchEvent.
						if (mBtnCount++ > REFRESH_COUNT) {
							mBtnCount = 0;
							mbIsBtnShow = false;
							NetdiskLog.debug(TAG, "handleMessage set mbIsBtnShow = false");
						}
					}

					// 更新進度條
					int position = mMediaPlayer.getCurrentPosition();
					mVideoPlayerPanelView.updateCurrentTime(position);
					int duration = mMediaPlayer.getDuration();
					mVideoPlayerPanelView.setVideoDuration(duration);
					// A duration of 0 skips only the progress bar; the current time and the
					// duration labels are still set.
					if (duration != 0) {
						mVideoPlayerPanelView.setVideoProgress(position);
					}
					if (mUIHandler != null) {
						mUIHandler.sendEmptyMessageDelayed(CMD_CURRPOSITION, REFRESH_DELAY_TIME);
					}
				}
			} else {
				if (mUIHandler != null) {
					mUIHandler.sendEmptyMessageDelayed(CMD_CURRPOSITION, REFRESH_DELAY_TIME);
				}
				NetdiskLog.debug(TAG, "handle CMD_CURRPOSITION end");
			}
		}
	}

	/**
	 * play the video from the saved position.
	 */
	final void startPlayback() {
		if (mMediaPlayer != null) {
			// Both saved positions are applied and then cleared, onPauseTime first. If both are
			// set, the second seek, to the quality-switch position, is the one that counts.
			if (onPauseTime > 0) {
				mMediaPlayer.seekTo(onPauseTime);
				onPauseTime = 0;
			}
			if (currentPosition > 0) {
				mMediaPlayer.seekTo(currentPosition);
				currentPosition = 0;
			}
			mMediaPlayer.start();

			NetdiskLog.debug(TAG, "video height*width =" + mMediaPlayer.getVideoHeight() + "*"
					+ mMediaPlayer.getVideoWidth());

			mVideoPlayerPanelView.enableVideoPlayerPanelView();
			mVideoPlayerPanelView.changePlayButtonState(false);

			// Only network sources hide the loading view here.
			if (isWebSite(videoPlayPath)) {
				mVideoPlayerPanelView.hideProgressView();
			}

			if (mUIHandler != null) {
				// Starts the refresh chain at once instead of after the 200 ms delay.
				mUIHandler.sendEmptyMessage(CMD_CURRPOSITION);
			}
		}
	}

	/**
	 * release the player when play complete.
	 */
	final void playComplete() {
		// Forces the controls visible so the play button is reachable for a restart.
		setBtnStatus(true);
		if (mUIHandler != null) {
			// Drops the pending refresh tick before the player is released below.
			mUIHandler.removeMessages(CMD_CURRPOSITION);
		}
		ConnectivityChecker checker = new ConnectivityChecker(getApplicationContext());

		// A cloud file that ends while there is no network is reported as a network problem; a
		// local file never gets this toast.
		if (!checker.isNetworkAvailable() && !videoFileWrapper.isLocalFile()) {
			outputToast(context.getResources().getString(R.string.network_exception_message));
		}
		// Detaches and drops the surface. The rebuild paths create a new surface when isCompletion
		// is true.
		if (mMediaSurface != null && mMediaSurface.getHolder() != null) {
			mMediaSurface.getHolder().removeCallback(this);
			mVideoPlayerPanelView.removeView(mMediaSurface);
			mMediaSurface = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mVideoPlayerPanelView.changePlayButtonState(true);
		mVideoPlayerPanelView.hideProgressView();
		NetdiskLog.debug(TAG, "playComplete(): setVideoProgress(0)");
		mVideoPlayerPanelView.setVideoProgress(0);
		// A null player together with this flag is the state that the rebuild paths in
		// onPlayBtnClick, onStopTrackingTouch and onQualityPopWindowItemClick test for.
		isCompletion = true;
		releaseWakeLock(mWakeLock);
	}

	private static boolean isWebSite(String path) {
		boolean isNetSite = false;

		if (path != null) {
			if (path.startsWith("http://")) {
				isNetSite = true;
			} else if (path.startsWith("https://")) {
				isNetSite = true;
			} else if (path.startsWith("rtsp://")) {
				isNetSite = true;
			}
		}
		return isNetSite;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isPause = false;
		onPauseTime = 0;
		// Registered once here and unregistered once in onDestroy, unlike the battery listener,
		// which follows pause and resume.
		registerTimeTickReceiver();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only creates the lock. It is acquired in onResume and onPlayBtnClick, and released in
		// onPause, on pause in onPlayBtnClick, and in playComplete.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, POWER_LOCK);

		initScreen();

		initVolume();

		NetdiskLog.debug(TAG, "onCreate()");
		setContentView(R.layout.video_player_main);
		// Must be set before any CyberPlayer is built; the first one is built in onResume.
		CyberPlayer.setNativeLlibsDirectory(VIDEO_PLAYER_SO_PATH);
	}

	/**
	 * initialize the system volume, set this activity stream control music
	 */
	private void initVolume() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * initialize other screen parameters
	 */
	private void initScreen() {
		screenWidth = NetDiskUtils.getScreenWidth();
		screenHeight = NetDiskUtils.getScreenHeight();
		// Converts the margin to pixels; at a density of 2.0 it is 160.
		touchOffset = TOUCH_OFFSET * NetDiskUtils.getDensity();
	}

	/**
	 * this method is called after the play mode is changed, to load parameters.
	 * 101 is the smooth quality, 100 the original quality.
	 * 
	 * @param currentPlaybackMode
	 *            the playback mode
	 */
	final void setPlayMode(int currentPlaybackMode) {

		// Any other value leaves both currentMode and videoPlayPath unchanged. This includes -1,
		// which is what a resume passes before the first mode was ever chosen.
		if (currentPlaybackMode == VideoPlayerPanelView.QUALITY_TYPE_LOW) {
			currentMode = VideoPlayerPanelView.QUALITY_TYPE_LOW;
			videoPlayPath = videoFileWrapper.getSmoothUrl();
		} else if (currentPlaybackMode == VideoPlayerPanelView.QUALITY_TYPE_ORINGIN) {
			currentMode = VideoPlayerPanelView.QUALITY_TYPE_ORINGIN;
			if (videoFileWrapper.isLocalFile()) {
				videoPlayPath = videoFileWrapper.getLocalPath();
			} else {
				// Can be null after a failed link request, because GetVideoPlayUrlResultReceiver
				// stores null then.
				videoPlayPath = videoFileWrapper.getDownloadUrl();
			}
		}
	}

	private void initMediaplayer() {

		// mMediaPlayer must be non-null. Each call makes a new surface, replacing mMediaSurface,
		// and registers this activity for every callback except buffering; doPreparePlay adds
		// buffering for network sources only.
		mMediaPlayer.reset();

		NetdiskLog.debug(TAG, "version :" + mMediaPlayer.getVersion());

		mMediaSurface = new CyberPlayerSurface(getApplicationContext());
		mMediaSurface.getHolder().addCallback(this);

		mMediaPlayer.setDisplay(mMediaSurface);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void parserIntent(Intent intent) {
		// A missing extra means CALLED_NORMAL.
		mCalledMode = intent.getIntExtra(VIDEO_PLAYER_CALLED_FROM, CALLED_NORMAL);
		if (mCalledMode == CALLED_ONLINE) {
			mIsFileOnAir = intent.getBooleanExtra(VIDEO_PLAYER_PLUGIN_FILE_EXIST, false);
			// The toast appears only when the file is flagged as present and this activity is on
			// top.
			showVideoExistToast();
		}
		// Either list can be null; initVideoFileWrapper checks both.
		serverPath = intent.getStringArrayListExtra(VIDEO_PLAYER_PLUGIN_EXTRA_PATHS);
		localPath = intent.getStringArrayListExtra(VIDEO_PLAYER_PLUGIN_LOCAL_PATHS);
	}

	private void showVideoExistToast() {
		if (mIsFileOnAir && getTopActivity() instanceof VideoPlayerActivity) {
			mToastShowed = true;
			Context context = this.getApplicationContext();
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, R.string.videoplayer_file_is_exist, duration);
			toast.show();
		}
	}

	private void initVideoFileWrapper(PlaybackInfo videoFileWrapper) {
		String path = null;
		// The server path and a display name come first, taken from the database row or else from
		// the path itself. A local file that exists then overrides the name and marks the file
		// local, so no link request is made.
		if (serverPath != null && serverPath.size() > 0 && serverPath.get(0) != null) {
			path = serverPath.get(0);
			videoFileWrapper.setServerPath(path);
			initFileWrapper();
			if (fileWrapper != null) {
				videoFileWrapper.setFileName(fileWrapper.getFileName());
			} else {
				videoFileWrapper.setFileName(PathUtils.getFileName(path));
			}
		}

		if (localPath != null && localPath.size() != 0 && localPath.get(0) != null
				&& new File(localPath.get(0)).exists()) {
			String localFilePath = localPath.get(0);
			videoFileWrapper.setFileName(PathUtils.getFileName(localFilePath));
			videoFileWrapper.setLocalPath(localFilePath);
			videoFileWrapper.setLocalFile(true);
		} else if (serverPath != null && serverPath.size() > 0 && serverPath.get(0) != null) {
			// Uses the shorter screen side as the resolution; for example, 1920x1080 gives 1080.
			int resolution = screenWidth > screenHeight ? screenHeight : screenWidth;
			String buildPlayUrl = VideoUrlBuilder.buildPlayUrl(AccountUtils.getInstance().getBduss(),
					resolution, path);
			videoFileWrapper.setSmoothUrl(buildPlayUrl);
			// The loading view stays up until GetVideoPlayUrlResultReceiver hides it.
			mVideoPlayerPanelView.showProgressView();
			FileSystemServiceHelper.getVideoFileMeta2(getApplicationContext(),
					new GetVideoPlayUrlResultReceiver(this, getApplicationContext(),
							new Handler()),
					path);
			// Marked non-local at once; the download URL arrives later through the receiver.
			videoFileWrapper.setLocalFile(false);
		}
	}

	private void initFileWrapper() {
		// Looks up the first server path for the current account. If there is no row or an
		// exception occurs, fileWrapper keeps its previous value, and the cursor is closed in both
		// cases.
		Cursor cursor = null;
		try {
			// init the query paramter.
			FileSystemProviderHelper mQuerier = new FileSystemProviderHelper(AccountUtils.getInstance()
					.getAccountId());

			cursor = mQuerier.queryFile(getApplicationContext(), serverPath.get(0));
			if (cursor != null && cursor.moveToFirst()) {
				fileWrapper = PathUtils.toCloudFile(cursor);
			}
		} catch (Exception e) {
			NetdiskLog.warn(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * output the message with a Toast manner.
	 * 
	 * @param msg
	 *            the message to output
	 */
	final void outputToast(String msg) {
		Context ctx = NetDiskApplication.getContext();
		// With no application context, nothing is shown.
		if (ctx != null) {
			Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	final void preparePlay() {
		// Nothing happens without a player or while the mobile-data dialog is open. On mobile data
		// (connected, but not over Wi-Fi), the dialog opens only while mDialogStatus is NO_SHOW;
		// in every other case preparation starts directly.
		if (mMediaPlayer != null && mDialogStatus != SHOWING) {
			if (!NetworkUtils.isWifiConnected(getApplicationContext())
					&& NetworkUtils.isNetworkConnected(getApplicationContext())
					&& mDialogStatus == NO_SHOW) {
				// Moves the state to SHOWING; PlayPrepareDialogListener receives the user's
				// choice.
				showFlowAlertDialog(false);
			} else {
				doPreparePlay();
			}
		}
	}

	/**
	 * A source that setDataSource rejects is logged and reported as a playback error, and
	 * prepareAsync is then skipped. A player in the wrong state is only logged.
	 */
	final void doPreparePlay() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setDataSource(videoPlayPath);
				NetdiskLog.debug(TAG, "CURRENT PLAY URL IS:" + videoPlayPath);
			} catch (IllegalArgumentException e) {
				NetdiskLog.warn(TAG, "IllegalArgumentException ", e);
				// Goes through the normal error path, so the handler receives CMD_ERROR_COMPLETE.
				onError(mMediaPlayer, 1, 0);
				return;
			} catch (IllegalStateException e) {
				NetdiskLog.warn(TAG, "IllegalStateException ", e);
			} catch (IOException e) {
				NetdiskLog.warn(TAG, "IOException ", e);
				onError(mMediaPlayer, 1, 0);
				return;
			}

			if (isWebSite(videoPlayPath)) {
				// A given player gets the buffering listener only when its path is a network
				// source.
				mMediaPlayer.setOnBufferingUpdateListener(this);
			}

			try {
				// Returns at once; onPrepared or onError follows later.
				mMediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				NetdiskLog.warn(TAG, "IllegalStateException ", e);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Pairs with the acquire in onResume.
		releaseWakeLock(mWakeLock);

		isPause = true;
		if (mMediaPlayer != null) {

			NetdiskLog.info(TAG, "onPause  isPause");
			// Read before stop(), so startPlayback can seek back after onResume has rebuilt the
			// player.
			onPauseTime = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.stop();
		}

		// Dropped on every pause; onResume registers a new listener because hasRegister is now
		// false.
		if (sBatteryPowerListener != null) {
			sBatteryPowerListener.unregister();
			hasRegister = false;
			sBatteryPowerListener = null;
		}

		NetdiskStatisticsLog.sendLog();
		NetdiskStatisticsLogForMutilFields.getInstance().triggerCheck();
	}

	/**
	 * The first resume parses the intent and builds the views and playback info. Later resumes
	 * (isPause, once the playback info exists) rebuild the player and surface and prepare again
	 * in currentMode.
	 */
	@Override
	protected void onResume() {
		NetdiskLog.debug(TAG, "onResume()");

		// Resets the touch timer, so a touch within 300 ms of resuming does not toggle the
		// controls.
		mTouchTime = System.currentTimeMillis();
		super.onResume();

		if (!hasRegister) {
			registerBatteryReceiver();
		}

		StatService.onResume(this);
		acquireWakeLock(mWakeLock);
		// Returning here skips all player setup, but the wake lock and the battery listener are
		// already in place.
		if (isNeed2ShowVerifyCodeLockActivity()) {
			NetdiskLog.verbose(TAG, "onResume return");
			return;
		}

		if (isPause && videoFileWrapper != null) {
			if (mMediaPlayer != null) {
				// onPause only stopped the player; it is released here before a fresh one replaces
				// it.
				mMediaPlayer.release();
			}
			mMediaPlayer = new CyberPlayer(this);
			initMediaplayer();
			mMediaPlayer.reset();
			setPlayMode(currentMode);
			// This surface replaces the one made by initMediaplayer, and it is the one given to
			// the panel and to the player.
			mMediaSurface = new CyberPlayerSurface(getApplicationContext());
			if (mVideoPlayerPanelView == null) {
				mVideoPlayerPanelView = (VideoPlayerPanelView) this
						.findViewById(R.id.videoPlayerPanelView);
				mVideoPlayerPanelView.setVideoPlayerPanelViewListener(this);
			}
			mVideoPlayerPanelView.setCyberPlayerSurface(mMediaSurface);
			mMediaPlayer.setDisplay(mMediaSurface);
			// Without a play mode the link has not arrived yet; CMD_GET_DLINK_FINISHED prepares then.
			if (currentMode != -1) {
				// With currentMode still -1 there is no path yet, so preparation is skipped here.
				preparePlay();
			}
		} else {
			Intent intent = getIntent();

			// Must run before initControls, because the call mode decides which buttons the action
			// bar shows.
			parserIntent(intent);

			initControls();

			// The player is built before the file info, so the surface from initMediaplayer is
			// ready for the panel.
			mMediaPlayer = new CyberPlayer(this);
			initMediaplayer();
			mVideoPlayerPanelView.setCyberPlayerSurface(mMediaSurface);

			if (intent == null) {
				NetdiskLog.error(TAG, "called intent is null");
				return;
			}
			videoFileWrapper = new PlaybackInfo(this);
			initVideoFileWrapper(videoFileWrapper);

			// A local file is prepared at once in original quality, with the quality button set to
			// original. A cloud file waits for its link request.
			if (videoFileWrapper.isLocalFile()) {
				mVideoPlayerPanelView.setQualityBtnState(VideoPlayerPanelView.QUALITY_TYPE_ORINGIN, false);
				setPlayMode(VideoPlayerPanelView.QUALITY_TYPE_ORINGIN);
				preparePlay();
			}
			initButtons();
		}

		// Runs on every resume, so each return shows the start-save prompt again for 5 s until the
		// file is saved or flagged as present.
		if ((mCalledMode == CALLED_ONLINE) && !mIsFileOnAir && !mIsFileSaved) {
			showOnlinePlayingPrompt(START_SAVE_PROMPT);
			mUIHandler.postDelayed(promptRunnable, ONLINE_PLAYING_PROMPT_LENGTH);
		}

		// set battery icon
		onPowerLevelChanged(BatteryPowerListener.getPowerLevel());

		// set the time view
		setTitleBarTimeView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		NetdiskLog.debug(TAG, "onStart");

		// On the first start videoPlayPath is still null, so the panel, which has not been looked
		// up yet, is not touched.
		if (isWebSite(videoPlayPath)) {
			mVideoPlayerPanelView.showProgressView();
		}
	}

	@Override
	protected void onStop() {
		NetdiskLog.debug(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		NetdiskLog.debug(TAG, "onDestroy");

		if (mUIHandler != null) {
			// Removes a pending prompt dismissal so it cannot run after destruction.
			mUIHandler.removeCallbacks(promptRunnable);
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// An online file that was not flagged as present and was never saved is deleted from its
		// server path when the player closes. No receiver is passed, so the result is not
		// observed.
		if (isFileCouldNotBeOperate()) {
			ArrayList<String> filePath = new ArrayList<String>();
			filePath.add(serverPath.get(0));
			FileSystemServiceHelper.deleteFilesAtRoot(getApplicationContext(), null, filePath);
		}

		unregisterTimeTickReceiver();
		if (sBatteryPowerListener != null) {
			sBatteryPowerListener.unregister();
			hasRegister = false;
			sBatteryPowerListener = null;
		}
		super.onDestroy();
	}

	/**********************************************************/

	/**
	 * release the wake look if the wake lock is held.
	 * 
	 * @param mScreenLock
	 *            the wake lock
	 */
	private void releaseWakeLock(PowerManager.WakeLock mScreenLock) {
		// The isHeld check keeps extra release calls from throwing, since a reference-counted wake
		// lock throws when released more often than acquired.
		if (mScreenLock != null && mScreenLock.isHeld()) {
			mScreenLock.release();
		}
	}

	/**
	 * aquire the wake lock.
	 * 
	 * @param mScreenLock
	 *            the wake lock
	 */
	private void acquireWakeLock(PowerManager.WakeLock mScreenLock) {
		// The isHeld check keeps the count at one, so a single release frees the lock.
		if (mScreenLock != null && !mScreenLock.isHeld()) {
			mScreenLock.acquire();
		}
	}

	/**********************************************************/

	public void titleBack(View v) {
		// Public and taking a View, the shape used by a layout onClick handler; it only posts
		// CMD_EXIT.
		if (mUIHandler != null) {
			mUIHandler.sendEmptyMessage(VideoPlayerActivity.CMD_EXIT);
		}
	}

	@Override
	public void onBackPressed() {
		if (mUIHandler != null) {
			// CMD_EXIT is queued, and then the default back handling runs straight away.
			mUIHandler.sendEmptyMessage(VideoPlayerActivity.CMD_EXIT);
		}
		super.onBackPressed();
	}

	private void initControls() {

		mRightControllerFoldBarLayout = (LinearLayout) findViewById(R.id.share_controller_fold_layout);
		mRightControllerUnfoldBarLayout = (LinearLayout) findViewById(R.id.share_controller_unfold_layout);
		mFoldDeleteLayout = (LinearLayout) findViewById(R.id.fold_delete_layout);
		mFoldSaveLayout = (LinearLayout) findViewById(R.id.fold_save_layout);
		mUnFoldDeleteLayout = (LinearLayout) findViewById(R.id.unfold_delete_layout);
		mUnFoldSaveLayout = (LinearLayout) findViewById(R.id.unfold_save_layout);
		mFoldSaveImageView = (ImageView) findViewById(R.id.videoplayer_fold_save_icon);
		mUnFoldSaveImageView = (ImageView) findViewById(R.id.videoplayer_unfold_save_icon);
		mFoldSaveTextView = (TextView) findViewById(R.id.videoplayer_fold_save_title);
		mUnFoldSaveTextView = (TextView) findViewById(R.id.videoplayer_unfold_save_title);
		mSavePromptView = findViewById(R.id.save_prompt);
		// The prompt and both side bars start hidden; initButtons and setBtnStatus show the folded
		// bar later.
		mSavePromptView.setVisibility(View.GONE);
		mRightControllerFoldBarLayout.setVisibility(View.GONE);
		mRightControllerUnfoldBarLayout.setVisibility(View.GONE);
		// Transfer and offline modes get no action bar. Online playback of a file not flagged as
		// present swaps the delete entries for save.
		if ((mCalledMode != CALLED_TRANSMIT) && (mCalledMode != CALLED_OFFINE)) {
			setShowActionBar(true);

			if ((mCalledMode == CALLED_ONLINE) && !mIsFileOnAir) {
				mFoldDeleteLayout.setVisibility(View.GONE);
				mUnFoldDeleteLayout.setVisibility(View.GONE);
				mFoldSaveLayout.setVisibility(View.VISIBLE);
				mUnFoldSaveLayout.setVisibility(View.VISIBLE);
				mFoldSaveImageView
						.setBackgroundResource(R.drawable.videoplayer_save_item_selector);
				mUnFoldSaveImageView
						.setBackgroundResource(R.drawable.videoplayer_save_item_selector);
				mFoldSaveTextView.setText(R.string.videoplayer_save_action_title);
				mUnFoldSaveTextView.setText(R.string.videoplayer_save_action_title);
			}
		} else {
			setShowActionBar(false);
		}

		mVideoPlayerPanelView = (VideoPlayerPanelView) this
				.findViewById(R.id.videoPlayerPanelView);
		mVideoPlayerPanelView.setVideoPlayerPanelViewListener(this);

		mVideoTitle = (TextView) findViewById(R.id.video_title);
		titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);

        timeView = (TextView) findViewById(R.id.video_time_view);
        batteryView = (ImageView) findViewById(R.id.video_battery_view);
	}

	private void initButtons() {
		mVideoPlayerPanelView.setCyberPlayerSurface(mMediaSurface);
		// Must run after initVideoFileWrapper, because the title comes from the file name set
		// there.
		setVideoTitle(videoFileWrapper.getFileName());

		if (isShowActionBar()) {
			mRightControllerFoldBarLayout.setVisibility(View.VISIBLE);
		} else {
			mRightControllerUnfoldBarLayout.setVisibility(View.GONE);
			mRightControllerFoldBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * decide if all buttons are displayed.
	 */
	final void setBtnStatus(boolean isShowBtn) {
		if (isShowBtn) {
			titleBarLayout.setVisibility(View.VISIBLE);
			mVideoPlayerPanelView.fullScreenMode(false);
			mVideoTitle.requestFocus();
			// The folded bar reappears only while the unfolded bar is gone, neither the volume bar
			// nor the quality box is open, and the action bar is enabled.
			if (mRightControllerUnfoldBarLayout != null && isShowRightControllerBar()) {
				mRightControllerFoldBarLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Hiding also closes the save prompt, stops any animation on the unfolded bar and
			// closes an open share popup.
			mRightControllerFoldBarLayout.setVisibility(View.GONE);
			dismissOnlinePlayingPrompt();
			mRightControllerUnfoldBarLayout.clearAnimation();
			mRightControllerUnfoldBarLayout.setVisibility(View.GONE);
			titleBarLayout.setVisibility(View.GONE);
			mVideoPlayerPanelView.fullScreenMode(true);
			if (shareController != null && shareController.isPopupWindowShowing()) {
				shareController.closePopupWindow();
			}

		}
	}

	private boolean isShowRightControllerBar() {
		return mRightControllerUnfoldBarLayout != null
				&& mRightControllerUnfoldBarLayout.getVisibility() == View.GONE
				&& !mVideoPlayerPanelView.isVoiceSeekBarVisible()
				&& !mVideoPlayerPanelView.isQualityBoxVisible() && isShowActionBar();
	}

	/**
	 * set the video name displayed in the title bar.
	 * 
	 * @param text
	 *            the file name of the video
	 */
	private void setVideoTitle(String text) {
		if (text != null) {
			// Drops only the last extension: "clip.part1.mp4" shows as "clip.part1". A name
			// without a dot leaves the title unchanged.
			int split = text.lastIndexOf('.');
			if ((split != -1) && mVideoTitle != null) {
				mVideoTitle.setText(text.substring(0, split));
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 重置顯示計時
		mBtnCount = 0;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		NetdiskLog.debug(TAG, "onKeyUp come in");
		if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK && mUIHandler != null) {

            	}
			// Both volume keys only bring the panel's volume bar in line with the system volume;
			// the event still reaches the base class.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				mVideoPlayerPanelView.refreshVoiceSeekBarProgressByVolume();
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				mVideoPlayerPanelView.refreshVoiceSeekBarProgressByVolume();
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				// the search key is not handled
				return false;
			}

		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按鈕顯示時點擊非邊緣區域則隱藏，未顯示時則顯示
		if ((System.currentTimeMillis() - mTouchTime) > 300) {
			// Touches less than 300 ms after the last toggle are ignored. While the controls are
			// shown, a touch outside the margin hides them and a touch inside it keeps them; while
			// they are hidden, any touch shows them. Y is bounded by screenWidth and X by
			// screenHeight. For example, with a width of 1080 and an offset of 160, y must be
			// below 920 to hide them.
			if (event.getY() < (screenWidth - touchOffset)
					&& event.getX() < (screenHeight - touchOffset) && mbIsBtnShow) {
				mbIsBtnShow = !mbIsBtnShow;
			} else if (!mbIsBtnShow) {
				mbIsBtnShow = !mbIsBtnShow;
			}

			setBtnStatus(mbIsBtnShow);

			mTouchTime = System.currentTimeMillis();
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onSeekComplete(CyberPlayer mp) {
		NetdiskLog.debug(TAG, "onSeekComplete");
		if (mUIHandler != null) {
			// Restarts the refresh chain that onStartTrackingTouch removed.
			mUIHandler.sendEmptyMessageDelayed(CMD_CURRPOSITION, REFRESH_DELAY_TIME);
		}
	}

	@Override
	public void onBufferingUpdate(CyberPlayer mp, int percent) {
		// Registered only for network sources; the percentage travels in arg1.
		Message msg = new Message();
		msg.arg1 = percent;
		msg.what = CACHE_UPDATE;
		if (mUIHandler != null) {
			mUIHandler.sendMessage(msg);
		}
	}

	/*
	 * the listener should return boolean If true, the error has been handled.
	 */
	@Override
	public boolean onError(CyberPlayer mp, int what, int extra) {
		String txt = null;
		NetdiskLog.debug(TAG, "onError");
		// The text only labels the log line; every code leads to the same CMD_ERROR_COMPLETE
		// message.
		switch (what) {
		case 1:
			txt = "error: MEDIA_ERROR_UNKNOWN.";
			break;
		case 100:
			txt = "error: MEDIA_ERROR_SERVER_DIED.";
			break;
		case 200:
			txt = "error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK.";
			break;
		case 302:
			txt = "error: MEDIA_ERROR_INVALID_INPUTFILE.";
			break;
		case 543:
			txt = "error: MEDIA_ERROR_UAS_USER_NOT_EXIT.";
			break;
		case 546:
			txt = "error: MEDIA_ERROR_UAS_ERR_USER_SIGN.";
			break;
		case 513:
			txt = "error: MEDIA_ERROR_UAS_ERRORPARAM.";
			break;
		case 303:
			txt = "error: MEDIA_ERROR_NO_SUPPORTED_CODEC.";
			break;
		case 304:
			txt = "error: MEDIA_ERROR_SET_VIDEOMODE.";
			break;
		case 301:
			txt = "error: MEDIA_ERROR_NO_INPUTFILE.";
			break;
		default:
			txt = "error: MEDIA_ERROR_UNKNOWN.";
			break;
		}
		NetdiskLog.error(TAG, txt);

		if (mUIHandler != null) {
			mUIHandler.sendEmptyMessage(CMD_ERROR_COMPLETE);
		}
		return true;
	}

	@Override
	public void onPrepared(CyberPlayer mp) {
		NetdiskLog.debug(TAG, "onPrepared");
		// The player is not started here; the start is posted as VIDEO_START.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.what = VIDEO_START;
		if (mUIHandler != null) {
			mUIHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCompletion(CyberPlayer mp) {
		if (mUIHandler != null) {
			NetdiskLog.debug(TAG, "play complete");
			mUIHandler.sendEmptyMessage(CMD_COMPLETE);
		}
	}

	@Override
	public boolean onInfo(CyberPlayer mp, int what, int extra) {
		NetdiskLog.debug(TAG, "onInfo: what=" + what);
		if (mUIHandler != null) {
			// 701: buffering start, 702: buffering end
			if (what == 701) {
				Message msg = new Message();
				msg.what = CACHE_START;
				mUIHandler.sendMessage(msg);
			} else if (what == 702) {
				Message msg = new Message();
				msg.what = CACHE_END;
				mUIHandler.sendMessage(msg);
			}
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		NetdiskLog.debug(TAG, "surfaceDestroyed");
		if (!mQuitFlag) {

		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false means no search is launched while the player is shown.
		return false;

	}

	/**
	 * send a request to delete the cloud file being played.
	 */
	final void sendRequestDelFile() {
		// Returns early only when both conditions hold: no database row for the file, and the file
		// is an unsaved online one. Otherwise the first server path is sent for deletion, and
		// DeleteFileResultReceiver handles the reply.
		if (fileWrapper == null && isFileCouldNotBeOperate()) {
			return;
		}
		ArrayList<String> sharePath = new ArrayList<String>();
		sharePath.add(serverPath.get(0));
		FileSystemServiceHelper.deleteFilesAtRoot(getApplicationContext(), mDeleteFileResultReceiver,
				sharePath);

	}

	/**
	 * Its Handler is created on the thread that constructs the activity, so the delete result is
	 * delivered there.
	 */
	final ResultReceiver mDeleteFileResultReceiver = new DeleteFileResultReceiver(this, new Handler());

	@Override
	public void onQualityPopWindowItemClick(int paraQulity) {
		// Choosing the current quality does nothing. Otherwise the position is kept in
		// currentPosition for startPlayback, setPlayMode switches the path, and playback is
		// prepared again. A player released by completion is rebuilt first; a live player is
		// re-initialised in place.
		if (paraQulity != currentMode) {
			mVideoPlayerPanelView.showProgressView();

			if (mMediaPlayer != null) {
				currentPosition = mMediaPlayer.getCurrentPosition();
			}
			setPlayMode(paraQulity);

			if (paraQulity == VideoPlayerPanelView.QUALITY_TYPE_LOW) {
				mVideoPlayerPanelView.updateLoadingText(getResources().getString(
						R.string.video_switch_smooth_mode));
				NetdiskStatisticsLog
						.countEvent("video_click_smooth_painting");
			} else {
				mVideoPlayerPanelView.updateLoadingText(getResources().getString(
						R.string.video_switch_original_mode));
				NetdiskStatisticsLog
						.countEvent("video_click_original_painting");
			}
			if (mMediaSurface != null && mMediaSurface.getHolder() != null) {
				// The old surface stops reporting to this activity before a new surface is
				// created.
				mMediaSurface.getHolder().removeCallback(this);
			}

			if (mMediaPlayer == null && isCompletion) {
				mMediaPlayer = new CyberPlayer(this);
				initMediaplayer();
				mMediaPlayer.reset();
				mMediaSurface = new CyberPlayerSurface(getApplicationContext());
				mVideoPlayerPanelView.setCyberPlayerSurface(mMediaSurface);
				mMediaPlayer.setDisplay(mMediaSurface);
				preparePlay();
			} else {
				// initMediaplayer resets the live player first, so the new path can be set in
				// doPreparePlay.
				initMediaplayer();
				mVideoPlayerPanelView.setCyberPlayerSurface(mMediaSurface);
				preparePlay();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mUIHandler != null) {
			// Stops the refresh chain so it does not move the thumb while it is being dragged.
			mUIHandler.removeMessages(CMD_CURRPOSITION);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// After completion the player is rebuilt. Because a new player has no source yet, the drop
		// point is also kept in currentPosition, and startPlayback seeks there after preparation.
		// For example, a drag to 60000 is seeked now and again on start.
		if (mMediaPlayer == null && isCompletion) {
			mMediaPlayer = new CyberPlayer(this);
			initMediaplayer();
			mMediaPlayer.reset();
			mMediaSurface = new CyberPlayerSurface(getApplicationContext());
			mVideoPlayerPanelView.setCyberPlayerSurface(mMediaSurface);
			mMediaPlayer.setDisplay(mMediaSurface);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(progress);
			if (isCompletion) {
				isCompletion = false;
				setPlayMode(currentMode);
				preparePlay();
				currentPosition = progress;
				mVideoPlayerPanelView.changePlayButtonState(false);
			}
			NetdiskLog.debug(TAG, "seek to " + progress);
		}
	}

	@Override
	public void onRetryBtnClick() {

	}

	@Override
	public void onPlayBtnClick() {
		if (mMediaPlayer == null) {
			// With no player and playback not finished, there is nothing to play, so the click is
			// ignored.
			if (!isCompletion) {
				return;
			}
			mMediaPlayer = new CyberPlayer(this);
			initMediaplayer();
			mMediaPlayer.reset();
			setPlayMode(currentMode);
			mMediaSurface = new CyberPlayerSurface(getApplicationContext());
			mVideoPlayerPanelView.setCyberPlayerSurface(mMediaSurface);
			mMediaPlayer.setDisplay(mMediaSurface);
		}
		boolean isPlaying = mMediaPlayer.isPlaying();
		// Passes the state before the toggle: true when playback is about to pause, the same value
		// playComplete passes once stopped.
		mVideoPlayerPanelView.changePlayButtonState(isPlaying);
		NetdiskLog.verbose(TAG, "onPlayBtnClick  isPlaying = " + isPlaying);
		if (isPlaying) {
			mMediaPlayer.pause();
			releaseWakeLock(mWakeLock);
		} else {
			acquireWakeLock(mWakeLock);
			// A finished video is prepared again from its current-mode path; the wake lock is
			// already held again above.
			if (isCompletion) {
				isCompletion = false;
				setPlayMode(currentMode);
				preparePlay();
			} else {
				mMediaPlayer.start();
			}
		}
	}

	private boolean isShowActionBar() {
		return isShowActionBar;
	}

	private void setShowActionBar(boolean isShowActionBar) {
		this.isShowActionBar = isShowActionBar;
	}

	@Override
	public void onPowerLevelChanged(int level) {
		if (batteryView != null) {
			// Levels 1 to 4 map to battery_0 through battery_3; any other level keeps the current
			// icon.
			switch (level) {
				case 1:
					batteryView.setBackgroundResource(R.drawable.battery_0);
					break;
				case 2:
					batteryView.setBackgroundResource(R.drawable.battery_1);
					break;
				case 3:
					batteryView.setBackgroundResource(R.drawable.battery_2);
					break;
				case 4:
					batteryView.setBackgroundResource(R.drawable.battery_3);
					break;
			}
		}
	}

	private void unregisterTimeTickReceiver() {
		unregisterReceiver(timeTickReceiver);
	}

	private void registerTimeTickReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(TIME_TICK_ACTION);
		registerReceiver(timeTickReceiver, filter);
	}

	final void setTitleBarTimeView() {
		if (timeView != null) {
			Date date = new Date();
			// 24-hour hours and minutes, for example 21:05; setTitleBarTimeView is called on
			// resume and by the time tick receiver.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			String time = dateFormat.format(date);
			timeView.setText(time);
		}
	}

	public void onSharePannelExpanded(View view) {
		// An unsaved online file cannot be shared; the tip toast is shown instead.
		if (isFileCouldNotBeOperate()) {
			Toast.makeText(getApplicationContext(), R.string.videoplayer_saveable_tips,
					Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<CloudFile> fileList = new ArrayList<CloudFile>();
		boolean[] isDownloads = { false };

		fileList.add(fileWrapper);
		if (shareController == null) {
			// Built only once, so later expansions reuse the file list from the first expansion.
			shareController = new ShareController(this, fileList, isDownloads, null, null);
		}
		shareController.showDialog(2);
		dismissOnlinePlayingPrompt();
	}

	private boolean isFileCouldNotBeOperate() {
		// True only for online playback of a file that was neither flagged as present nor saved
		// while this activity was open.
		return !mIsFileSaved && mCalledMode == CALLED_ONLINE && !mIsFileOnAir;
	}

	public void onSharePannelUnexpanded(View view) {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.video_player_right_controller_bar_dismiss);
		// Starts the dismiss animation; when it ends, the listener receives it.
		animation.setAnimationListener(new SharePanelAnimationListener(this));
		mRightControllerUnfoldBarLayout.startAnimation(animation);
	}

	public void onMmsShareClicked(View view) {
		if (isFileCouldNotBeOperate()) {
			Toast.makeText(getApplicationContext(), R.string.videoplayer_saveable_tips,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Relies on shareController from onSharePannelExpanded. Each share method passes its own
		// index along with the same 2 that was given to showDialog.
		shareController.handleShareFile(0, 2);
	}

	public void onMailShareClicked(View view) {
		if (isFileCouldNotBeOperate()) {
			Toast.makeText(getApplicationContext(), R.string.videoplayer_saveable_tips,
					Toast.LENGTH_SHORT).show();
			return;
		}
		shareController.handleShareFile(1, 2);
	}

	public void onShareLinkClicked(View view) {
		if (isFileCouldNotBeOperate()) {
			Toast.makeText(getApplicationContext(), R.string.videoplayer_saveable_tips,
					Toast.LENGTH_SHORT).show();
			return;
		}
		shareController.handleShareFile(2, 2);

	}

	public void onShareOtherClicked(View view) {
		if (isFileCouldNotBeOperate()) {
			Toast.makeText(getApplicationContext(), R.string.videoplayer_saveable_tips,
					Toast.LENGTH_SHORT).show();
			return;
		}
		shareController.handleShareFile(3, 2);
	}

	public void onDelButtonClicked(View view) {
		NetdiskStatisticsLog
				.countEvent("video_click_delete");
		DialogBuilder builder = new DialogBuilder();
		// Paths under /apps get a different warning text; DeleteFileDialogListener handles the
		// confirmation.
		if (serverPath.get(0).startsWith("/apps")) {
			tipDialog = builder
					.showDialogFromResources(VideoPlayerActivity.this,
							R.string.delete_file_dialog_title,
							R.string.delete_system_file_dialog_content,
							R.string.ok,
							R.string.cancel);
		} else {
			tipDialog = builder
					.showDialogFromResources(VideoPlayerActivity.this,
							R.string.delete_file_dialog_title,
							R.string.delete_file_dialog_confirm,
							R.string.ok,
							R.string.cancel);
		}
		builder.setListener(new DeleteFileDialogListener(this));
	}

	public void onSaveButtonClicked(View view) {
		// Saving only flips mIsFileSaved and changes the button look and text, which stops
		// onDestroy's delete. Tapping again asks through a dialog before undoing it.
		if (mIsFileSaved) {
			showUnSaveDialog();
		} else {
			mFoldSaveImageView.setBackgroundResource(R.drawable.videoplayer_unsave_item_selector);
			mUnFoldSaveImageView.setBackgroundResource(R.drawable.videoplayer_unsave_item_selector);
			mFoldSaveTextView.setText(R.string.videoplayer_unsave_action_title);
			mUnFoldSaveTextView.setText(R.string.videoplayer_unsave_action_title);
			mIsFileSaved = true;
			Toast.makeText(getApplicationContext(), R.string.videoplayer_save_success,
					Toast.LENGTH_SHORT).show();
			dismissOnlinePlayingPrompt();
		}
	}

	private void showUnSaveDialog() {
		DialogBuilder builder = new DialogBuilder();
		tipDialog = builder
                .showDialogFromResources(this, R.string.videoplayer_unsave_action_title, R.string.videoplayer_unsave_action_content,
                        R.string.ok, R.string.cancel);
		builder.setListener(new ResetSaveButtonListener(this));
	}

	@Override
	public void onVoiceSeekBarClick(boolean isVisible) {
		// An open volume bar hides both side bars and the prompt; closing it brings back only the
		// folded bar.
		if (isVisible) {
			mRightControllerFoldBarLayout.setVisibility(View.GONE);
			mRightControllerUnfoldBarLayout.setVisibility(View.GONE);
			dismissOnlinePlayingPrompt();
		} else {
			mRightControllerFoldBarLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onQualityBoxClick(boolean isVisible) {
		if (isVisible) {
			// Same rule as the volume bar: an open quality box hides both side bars and the
			// prompt.
			mRightControllerFoldBarLayout.setVisibility(View.GONE);
			mRightControllerUnfoldBarLayout.setVisibility(View.GONE);
			dismissOnlinePlayingPrompt();
		} else {
			mRightControllerFoldBarLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListener(Context context) {

	}

	public static void startVideoPlayerActivity(Context context, ArrayList<String> cloudppath,
			ArrayList<String> localppath, int callType) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		// Passes callType straight through as the call mode, and adds FLAG_ACTIVITY_NEW_TASK so a
		// context that is not an activity can start it.
		context.startActivity(intent.putExtra(VIDEO_PLAYER_CALLED_FROM, callType)
				.putStringArrayListExtra(VideoPlayerActivity.VIDEO_PLAYER_PLUGIN_EXTRA_PATHS,
						cloudppath)
				.putStringArrayListExtra(VideoPlayerActivity.VIDEO_PLAYER_PLUGIN_LOCAL_PATHS,
						localppath).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void startVideoPlayerActivity(Context context, ArrayList<String> cloudppath,
			ArrayList<String> localppath, boolean isOnAir, int callType) {
		// Maps callType 1 to CALLED_SAVE, 2 to CALLED_ONLINE and anything else to CALLED_NORMAL,
		// and also passes the present flag. No new-task flag is set here.
		int from = CALLED_NORMAL;
		if (callType == 1) {
			from = CALLED_SAVE;
		} else if (callType == 2) {
			from = CALLED_ONLINE;
		}
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		context.startActivity(intent.putExtra(VIDEO_PLAYER_CALLED_FROM, from)
				.putStringArrayListExtra(VideoPlayerActivity.VIDEO_PLAYER_PLUGIN_EXTRA_PATHS,
						cloudppath)
				.putStringArrayListExtra(VideoPlayerActivity.VIDEO_PLAYER_PLUGIN_LOCAL_PATHS,
						localppath)
				.putExtra(VideoPlayerActivity.VIDEO_PLAYER_PLUGIN_FILE_EXIST, isOnAir));
	}

	private void showFlowAlertDialog(boolean isResumePlay) {
		DialogBuilder builder = new DialogBuilder();
		builder.showDialogFromResources(this, R.string.alert_title, R.string.videoplayer_flow_alert_2g3g,
                R.string.videoplayer_go_on_play, R.string.videoplayer_stop_play);
		// isResumePlay only reaches PlayPrepareDialogListener; preparePlay always passes false.
		builder.setListener(new PlayPrepareDialogListener(this, isResumePlay));
		mDialogStatus = SHOWING;
	}

	final void showOnlinePlayingPrompt(int i) {
		// Any other value keeps the previous background but still shows the view.
		if (i == START_SAVE_PROMPT) {
			mSavePromptView.setBackgroundResource(R.drawable.videoplayer_online_start_tips);
		} else if (i == END_SAVE_PROMPT) {
			mSavePromptView.setBackgroundResource(R.drawable.videoplayer_online_end_tips);
		}
		mSavePromptView.setVisibility(View.VISIBLE);
	}

	final void dismissOnlinePlayingPrompt() {
		mSavePromptView.setVisibility(View.GONE);
	}

	public void registerBatteryReceiver() {
		// A new listener is made on each call. hasRegister lets onResume skip this while one is
		// registered, and onPause and onDestroy unregister it and clear the flag.
		sBatteryPowerListener = new BatteryPowerListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		registerReceiver(sBatteryPowerListener, filter);
		hasRegister = true;

		BatteryPowerListener.bindActivity(this);
	}
}
