/*
 * Shows a full-screen, swipeable preview of the images held by the preview loader from
 * OpenFileHelper, and lets the user fetch originals, download, share, delete, or open the current
 * image in an installed tool. initParam asks the loader for its starting index, builds the pager
 * adapter from the loader's bean list, and sets currentBean, which every action reads. initParam
 * uses mPager and tileView, so it needs initView to have run first. Touches on the pager reach
 * PositionController through onTouch, and deletions come back through mDeleteFileResultReceiver,
 * which shrinks the bean list and rebuilds the adapter. Which overlay views appear depends on the
 * loader type stored in type.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.preview.PositionController;
import com.baidu.netdisk.module.toolbox.ImageToolsFragment;
import com.baidu.netdisk.module.toolbox.InstalledToolHolder;
import com.baidu.netdisk.module.toolbox.StrengthenAppList;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.task.loadProcess.listener.SparseEntryListener;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.widget.ImageViewPager;
import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk.util.openfile.BaseImagePreviewBeanLoader;
import com.baidu.netdisk.util.openfile.ImagePreviewBean;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener,
                                                                View.OnClickListener, View.OnTouchListener, Animation.AnimationListener,
                                                                AdapterView.OnItemClickListener, ImageToolsFragment.DataLoadFinishListener {
	private static final String TAG = "ImagePagerActivity";
	private ImagePagerAdapter mAdapter;
	protected MyPopupMenu mSharePopupWindow;
	private GestureDetector mGestureDetector = null;
	private ScaleGestureDetector mScaleGestureDetector = null;
	
	/**
	 * Request code used by originalPic when it starts the original-picture dialog;
	 * onActivityResult acts only on this code with RESULT_OK.
	 */
	public static final int GET_ORIGINAL_PIC_REQUEST = 100;
	private LinearLayout sharePicView;
	WindowManager.LayoutParams attrs;

	/**
	 * The bean under the title. initParam and initPageTitle set it; while it is null, most actions
	 * do nothing.
	 */
	ImagePreviewBean currentBean;
	RelativeLayout mTitleLayout;
	private RelativeLayout mButtonsFloat;
	private TextView mImageToolsWelcome;
	FrameLayout mImageTools;
	private ImageToolsFragment mImageToolsFragment;

	/**
	 * Comes from OpenFileHelper and is released there in onDestroy; the pager adapter is built
	 * from its getPreviewBeans list.
	 */
	BaseImagePreviewBeanLoader imagePreviewBeanLoader;
	DisplayImageOptions mOptions;
	ImageViewPager mPager;
	PositionController mPositionController;
	Dialog mDelDialog = null;
	/**
	 * Set by onItemClick to the cloud path of a non-original image before its download starts;
	 * cleared after a direct tool launch.
	 */
	String mNowEditUrl = null;
	String mNowEditTools = null;

	/**
	 * Loader type, left at 1000 when there is no loader. Type 1000 shows the float buttons, and
	 * types 1000 and 1002 also cache images on disk.
	 */
	private int type = 1000;

	public void onCreate(Bundle savedInstanceState) {
		// 隐藏状态条
		WindowManager.LayoutParams fullWindowParams = getWindow().getAttributes();
		// The window flags and the no-title feature are set before super.onCreate, because
		// requestWindowFeature must come before any content view is set.
		fullWindowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(fullWindowParams);
		// CHECKSTYLE:OFF
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// CHECKSTYLE:ON
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The image loader is initialised before super.onCreate, so it is ready before any setup
		// that super starts.
		ImageLoaderManager.getInstance().init();
		super.onCreate(savedInstanceState);

	}

	protected void onStop() {
		super.onStop();

	}

	protected void onDestroy() {

		// Releases the shared preview loader. A later preview screen must therefore get a new
		// loader from OpenFileHelper.
		OpenFileHelper.getInstance().releasePreviewLoader();

		downloadMap.clear();

		// Clears the drawable and drawing cache on every page still attached to the pager. Each
		// page view must contain an R.id.image view.
		int count = mPager.getChildCount();
		for (int i = 0; i < count; i++) {
                View view = mPager.getChildAt(i);
                view.destroyDrawingCache();
			ImageView iv = (ImageView)view.findViewById(R.id.image);
			iv.setImageDrawable(null);
			iv.destroyDrawingCache();
		}
		// Errors here are only printed, so super.onDestroy still runs.
		try {
			if (mPager.getAdapter() != null) {
				mPager.getAdapter().notifyDataSetChanged();
			}
			mPager.destroyDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		NetdiskLog.info(TAG, "onConfigurationChanged");

		// The image is reset for the new configuration before super handles it. iv is null when no
		// page is tagged with the current index.
		ImageView iv = getCurrentImageView();
		mPositionController.resetPosition(iv);
		super.onConfigurationChanged(newConfig);
    	}

	public ImageView getCurrentImageView(){
		// Pages are found by a tag equal to their position, so the adapter must tag each page view
		// with its index. The result is null when that page is not attached.
		final View lastView = mPager.findViewWithTag(mPager.getCurrentItem());
		return lastView != null ? (ImageView) lastView.findViewById(R.id.image) : null;
	}

	final boolean isCurrentItemOri() {
		boolean isbean = false;

		List<ImagePreviewBean> urls = imagePreviewBeanLoader.getPreviewBeans();
		// A null bean at the current index gives false.
		final ImagePreviewBean bean = urls.get(mPager.getCurrentItem());
		if (bean != null) {
			isbean = bean.isOriginal();
		} else {
			NetdiskLog.debug(TAG, "isCurrentItemOri bean is null");
		}
		return isbean;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_image_pager;
	}

	@Override
	protected void initView(Context context) {
		mPager = (ImageViewPager) findViewById(R.id.pager);
		mButtonsFloat = (RelativeLayout) findViewById(R.id.imagepage_layout_float);

		mImageTools = (FrameLayout) findViewById(R.id.image_tools_area);
		mImageToolsWelcome = (TextView) findViewById(R.id.image_tools_area_welcome);

		// Adds the tools fragment to image_tools_area. Registering this activity as its item-click
		// and load-finish listener means onItemClick and onLoadFinish are driven by the fragment.
		mImageToolsFragment = new ImageToolsFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.image_tools_area, mImageToolsFragment);
		fragmentTransaction.commit();

		mImageToolsFragment.setOnItemClickListener(this);
		mImageToolsFragment.setDataLoadFinishListener(this);

		mTitleLayout = (RelativeLayout) findViewById(R.id.imagepage_title_layout);
		tileView = (TextView) findViewById(R.id.imagepage_title);
		sharePicView = (LinearLayout) findViewById(R.id.imagepage_ll_sharePic);

	}

	private void initAnimationRotate() {
		// A linear interpolator makes the rotation turn at a constant speed.
		mAnimationRotate = AnimationUtils.loadAnimation(this, R.anim.my_rotate_animation);
		LinearInterpolator lin = new LinearInterpolator();
		mAnimationRotate.setInterpolator(lin);
	}

	@Override
	protected void initParam(Context context) {
		// PositionController is bound to mPager, which initView sets, so mPager must not be null
		// here.
		mPositionController = new PositionController(mPager);
		imagePreviewBeanLoader = OpenFileHelper.getInstance().getPreviewLoader();
		int currentPositon = 0;

		if (imagePreviewBeanLoader != null) {
			type = imagePreviewBeanLoader.getLoaderType();
			NetdiskLog.debug(TAG, "initParam");
                // initPreviewBeans returns the index to open at. A negative value ends the screen
                // before any adapter is built.
                currentPositon = imagePreviewBeanLoader.initPreviewBeans();

			NetdiskLog.debug(TAG, "currentPositon = " + currentPositon);
			if (currentPositon < 0) {
				finish();
				return;
			}
			mAdapter = new ImagePagerAdapter(this, imagePreviewBeanLoader.getPreviewBeans());
			// Only types 1000 and 1002 add cacheOnDisc; every type shows the failure drawable for
			// an empty URI and samples images down by integer factors.
			if (1000 != type && 1002 != type) {
				mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_preview_bg_failure)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			} else {
				mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_preview_bg_failure)
						.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}
		}
		if (mPager != null) {
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(currentPositon);
		}
		// With no loader, mAdapter stays null, currentBean stays null, and the screen finishes
		// below.
		if (mAdapter != null) {
			if (CollectionUtils.isNotEmpty(mAdapter.getBeans())) {
				// currentPositon indexes the same list the adapter holds; a value at or beyond its
				// size would throw here.
				currentBean = mAdapter.getBeans().get(currentPositon);
			}
		}

		if (currentBean == null) {
			finish();
		} else {

			tileView.setText(currentBean.getTitle());
		// The detectors and the rotation animation are created only when there is a bean to show,
		// so onTouch relies on this branch having run.
		mGestureDetector = new GestureDetector(getApplicationContext(), new ImagePagerGestureListener(this));
			mScaleGestureDetector = new ScaleGestureDetector(context,new ImagePagerScaleListener(this));
		initAnimationRotate();

		attrs = getWindow().getAttributes();
		}
	}
	/**
	 * Returned to the base class through initHandler and also handed to ShareController in
	 * sharePic.
	 */
	private ImagePagerMessageHandler mRefreshHandler = new ImagePagerMessageHandler(this);

	@Override
	protected Handler initHandler() {
		return mRefreshHandler;
	}

	/**
	 * Called with a new page position. The position must be inside the adapter's bean list. The
	 * title is left unchanged if the list is empty.
	 */
	final void initPageTitle(final int position) {

		ImagePagerAdapter padapter = (ImagePagerAdapter) mPager.getAdapter();
		if (padapter.getBeans() != null) {
			if (padapter.getBeans() != null && padapter.getBeans().size() > 0) {
				currentBean = padapter.getBeans().get(position);
			}
		}
		if (tileView != null && currentBean != null) {
			tileView.setText(currentBean.getTitle());
		}
	}

	@Override
	protected void initListener(Context context) {
		// Page changes go to a separate ImagePageChangeListener, not to this activity's own
		// OnPageChangeListener methods.
		mPager.setOnPageChangeListener(new ImagePageChangeListener(this));

	}

	/**
	 * Resets the pages tagged one below and one above the current index. A missing neighbour, such
	 * as before index 0, is skipped.
	 */
	final void resetNeighbor() {
		final View prev = mPager.findViewWithTag(mPager.getCurrentItem() - 1);
		final View next = mPager.findViewWithTag(mPager.getCurrentItem() + 1);
		if (prev != null) {
			ImageView iv = (ImageView) prev.findViewById(R.id.image);
			mPositionController.resetPosition(iv);
		}
		if (next != null) {
			ImageView iv = (ImageView) next.findViewById(R.id.image);
			mPositionController.resetPosition(iv);
		}
	}

	final void changeFloatView() {
		fullScreenChange();
		// The title bar's visibility serves as the toggle state. Hiding hides all four views.
		// Showing turns on the float buttons only for type 1000 and never turns on the tools area
		// or welcome text.
		if (mTitleLayout.isShown()) {
			mButtonsFloat.setVisibility(View.GONE);
			mImageTools.setVisibility(View.GONE);
			mImageToolsWelcome.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.GONE);
		} else {
			if (type == 1000) {
				mButtonsFloat.setVisibility(View.VISIBLE);
			} else {
				mButtonsFloat.setVisibility(View.GONE);
				mImageTools.setVisibility(View.GONE);
				mImageToolsWelcome.setVisibility(View.GONE);
			}
			mTitleLayout.setVisibility(View.VISIBLE);
		}
		// For type 1000 the float bar is made clickable again on every toggle, so onClick keeps
		// receiving its taps.
		if (type == 1000) {
			mButtonsFloat.setClickable(true);
		}
		NetdiskLog.info(TAG, "changeFloatView:" + "View::" + mButtonsFloat.isShown());
	}

	public void onClickFloat(View v) {
		NetdiskLog.info(TAG, "onClickFloat::" + "View::" + v);
		changeFloatView();
	}

	public void originalPic(View view) {
		// Nothing happens when the network check fails. The dialog is started only for a bean that
		// is neither original nor backed by a local original file.
		if (checkNetwork() && currentBean != null) {
			if (!currentBean.isOriginal() && !currentBean.hasOriginalFile()) {
			CloudFile p = currentBean.getCloudFile();
			if (p != null) {
				// The dialog gets the file's name, remote URL, path, MD5 and size. Its OK result
				// comes back through onActivityResult with GET_ORIGINAL_PIC_REQUEST.
				Intent originialeIntent = new Intent(this,
						ImagePreviewActivityOriginalDialog.class);
				originialeIntent.putExtra("filename", p.getFileName());
				originialeIntent.putExtra("remoteurl", p.getRemoteUrl());
				originialeIntent.putExtra("filepath", p.getFilePath());
				originialeIntent.putExtra("md5", p.getMd5());
				originialeIntent.putExtra("filesize", p.getFileSize());
				startActivityForResult(originialeIntent,
						GET_ORIGINAL_PIC_REQUEST);
			}
		} else {
				// Shown when the bean is already original or already has an original file.
				ToastUtils.showToast(this, R.string.already_original_pic);
		}
		}

	};

	private boolean checkNetwork() {
		ConnectivityChecker checker = new ConnectivityChecker(this);
		return checker.checkNetworkAndPrompt();
	}

	/**
	 * Passed with the current bean to SparseEntryListener for queued downloads; cleared in
	 * onDestroy.
	 */
	final SparseArray<ImagePreviewBean> downloadMap = new SparseArray<ImagePreviewBean>();

	/**
	 * Checks run in order: already queued, already original, local original present, then queue a
	 * download from the cloud file.
	 */
	public void downloadPic(View view) {
		if (currentBean != null) {
			if (currentBean.isInDownloadList()) {
				ToastUtils.showToast(this, R.string.already_in_download_list);
			} else if (currentBean.isOriginal()) {
				ToastUtils.showToast(this, R.string.already_has_downloaded);
			} else if (currentBean.hasOriginalFile()) {
				// The toast is shown before the null check, so it also appears when
				// getOriginalFile returns null and nothing is copied.
				ToastUtils.showToast(this, R.string.added_in_download_list);
				if (currentBean.getOriginalFile() == null) {
					return;
				}
				// A transfer task is created and restored, then the local original is copied to
				// the task's local path, so the download is met from the file already on the
				// device.
				TransferTask transferTask=TaskManager.getInstance().createTaskFromItem(this,currentBean.getCloudFile());
				if (transferTask != null) {
					TaskManager.getInstance().restoreTask(this, transferTask);
					String dst = transferTask.getLocalFilePath();
					PathUtils.copyFile(this,
							currentBean.getOriginalFile().getAbsolutePath(), dst);
					NetdiskLog.debug(TAG, "sb.toString() = " + dst);
					NetdiskLog.debug(TAG, "currentBean.getOriginalFile().getAbsolutePath() = " + currentBean.getOriginalFile().getAbsolutePath());
					
					currentBean.setInDownloadList(true);
					}
			} else {
				// Queues a one-item download list. Completion is reported to SparseEntryListener,
				// which holds downloadMap and the bean.
				List<CloudFile> list = new ArrayList<CloudFile>(1);
				list.add(currentBean.getCloudFile());
				TaskManager.getInstance().loadDownloadItems(list, new SparseEntryListener(downloadMap, currentBean));
				ToastUtils.showToast(this, R.string.added_in_download_list);
		}
	}
	}

	public void titleBack(View view) {
		finish();
	}

	public void sharePic(View view) {
		try {
			if (checkNetwork()) {
				// Falls back to the tapped view as the share anchor when the layout lookup found
				// nothing.
				if (sharePicView == null) {
					sharePicView = (LinearLayout) view;
				}
				ArrayList<CloudFile> sharePics = new ArrayList<CloudFile>();
				CloudFile p = null;
				if (currentBean != null && (p = currentBean.getCloudFile()) != null) {
					sharePics.add(p);
				} else {
					return;
				}
				NetdiskLog.info(TAG, "sharePic::" + "handler::" + mRefreshHandler
						+ "::handler::" + mRefreshHandler + "::sharePicView::"
						+ sharePicView + ":" + "currentBean::" + currentBean);
				// A one-element array is passed by reference, so ShareController can write a
				// processing flag the caller shares.
				boolean[] mShareProcessing = { false };
				if (mRefreshHandler != null && sharePicView != null) {
					ShareController sharDeController = new ShareController(this, sharePics, mShareProcessing,
							mRefreshHandler, sharePicView);
					sharDeController.showDialog(3);
				}
			}
		} catch (Exception e) {
			NetdiskLog.error(TAG, e.getMessage(), e);
		}

	}
	private TextView tileView;

	public void deletePic(View view) {
		if (checkNetwork()) {
			NetdiskLog.info(TAG, "deletePic::" + "view::" + view);
			showDialogDel();
		}
	}

	private void showDialogDel() {

		// 此处判断要删除的图片是否属于系统文件，分两种情况来显示ui
		CloudFile p = currentBean.getCloudFile();
		if (p != null && p.getFilePath().startsWith("/apps")) {
			buildSysFileDelDialog();
		} else {
			buildDelDialog();
		}
	}

	private void buildSysFileDelDialog() {
		DialogBuilder dialogBuilder = new DialogBuilder();
		mDelDialog = dialogBuilder.showDialogFromResources(this, R.string.delete_file_dialog_title,
				R.string.delete_system_file_dialog_content,
				R.string.ok, R.string.cancel);
		// Confirmation is handled by DeleteFileDialogListener, which holds this activity.
		dialogBuilder.setListener(new DeleteFileDialogListener(this));

	}

	private void buildDelDialog() {
		mDelDialog = new Dialog(this, R.style.BaiduNetDiskDialogTheme);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_util, null);
		mDelDialog.setContentView(layout);

		mDelDialog.setCancelable(true);
		mDelDialog.show();
		// The buttons are looked up from the dialog's content, so dialog_util must contain
		// dialog_button_ok and dialog_button_cancel.
		Button buttonOk = (Button) mDelDialog.findViewById(R.id.dialog_button_ok);
		Button buttonCancel = (Button) mDelDialog.findViewById(R.id.dialog_button_cancel);
		buttonOk.setOnClickListener(new DeleteFileClickListener(this));
		buttonCancel.setOnClickListener(new CancelDeleteClickListener(this));

	}

	final void sendRequestDelFile() {
		// Deletes only the current bean's file path. The outcome arrives in
		// mDeleteFileResultReceiver.
		CloudFile p = currentBean.getCloudFile();
		if (p != null) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(p.getFilePath());
			FileSystemServiceHelper.deleteFilesAtRoot(
					getApplicationContext(), mDeleteFileResultReceiver, list);
		}
	}

	/**
	 * The Handler is created while the activity is built on the main thread, so onReceiveResult
	 * runs on that thread and can touch views.
	 */
	final ResultReceiver mDeleteFileResultReceiver = new ResultReceiver(new Handler()) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			NetdiskLog.info(TAG, "DelFile::onReceiveResult:::resultData:"
					+ resultData + ":resultCode:" + resultCode);
			super.onReceiveResult(resultCode, resultData);
			switch (resultCode) {
			// Code 1 removes the page and then sends broadcast 1090. Code 2 shows a failure toast.
			// Any other code is ignored.
			case 1:
				changeDelView();
			HandlerBroadcaster.broadcastWithData(1090,0,0, null, null);
				break;
			case 2:
				ToastUtils.showToast(
						ImagePagerActivity.this, R.string.file_delete_failed);
				break;
			}

		}
	};

	public void changeDelView() {
		if (mPager != null) {
			// totalPager is the count before removal. For example, with 5 beans at index 4, one
			// bean is removed; 4 < 4 is false, so the pager moves to index 3. At index 2, 2 < 4
			// holds, so index 2 is kept and now shows the bean that was at 3.
			final int currentIndex = mPager.getCurrentItem();
			int totalPager = 0;
			final List<ImagePreviewBean> beans = imagePreviewBeanLoader.getPreviewBeans();
			if (null != beans) {
				totalPager = beans.size();
		}
			imagePreviewBeanLoader.removePreviewBean(currentIndex);
		mPager.getAdapter().notifyDataSetChanged();
		// A new adapter is set so the pager rebuilds its pages from the shortened list.
		mPager.setAdapter(new ImagePagerAdapter(this, imagePreviewBeanLoader.getPreviewBeans()));
			NetdiskLog.info(TAG, "totalPager::" + totalPager + ":currentIndex::"
					+ currentIndex);

			if (totalPager > 0) {
				switch (currentIndex) {
				// At index 0 with only one bean, the list is now empty and the screen finishes.
				// Otherwise index 0 is kept and the title is refreshed here; the default branch
				// does not refresh the title.
				case 0:
					if (totalPager > 1) {
						mPager.setCurrentItem(currentIndex);
						initPageTitle(currentIndex);
					} else {
						finish();
					}
					break;

				default:
					if (currentIndex < (totalPager - 1)) {
						mPager.setCurrentItem(currentIndex);
					} else {
						mPager.setCurrentItem(currentIndex - 1);
					}
					break;
				}

			} else {
				this.finish();
			}
			mPager.getAdapter().notifyDataSetChanged();
		}

	}

	/**
	 * X positions at ACTION_DOWN and ACTION_UP, passed to handleTouchUp to judge the horizontal
	 * travel.
	 */
	private float mInitialMotionX;
	private float mLastMotionX;

	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors see every event before the switch runs, so gestures and pinches are
		// tracked as well as down, up and cancel.
		mGestureDetector.onTouchEvent(event);
		mScaleGestureDetector.onTouchEvent(event);
		NetdiskLog.debug(TAG, "event action:" + event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			NetdiskLog.info(TAG, "action down");
			mInitialMotionX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			NetdiskLog.info(TAG, "action up");
			mLastMotionX = event.getX();
			NetdiskLog.debug(TAG, "initialx:" + mInitialMotionX + " mLastx:" + mLastMotionX);
			mPositionController.handleTouchUp(mInitialMotionX, mLastMotionX, getCurrentImageView());
			break;
		case MotionEvent.ACTION_CANCEL:
			NetdiskLog.info(TAG, "action cancel");
			mPositionController.cancelTouch(getCurrentImageView());
			break;
		default:
			break;
		}
		// Returning false lets the pager still handle the event, so swiping between pages keeps
		// working.
		return false;
	}

	/**
	 * mGestureDetector is built with ImagePagerGestureListener, not this activity, so it does not
	 * call these callbacks.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		NetdiskLog.info(TAG, "onFling");
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		NetdiskLog.info(TAG, "onScroll::" + "e1::" + e1 + "：e2:" + e2 + "："
				+ "distanceX:" + distanceX + "：" + "distanceY:" + distanceY);
		
		return false;

	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;

	}

	public void onPageScrollStateChanged(int arg0) {
		NetdiskLog.info(TAG, "onScroll::" + "arg0::" + arg0 + ":CurrentItem:" + mPager.getCurrentItem());
		switch (arg0) {
		// Once scrolling stops, the pager's touch listener is removed. onPageScrolled attaches it
		// again only when resting at index 0 with zero offset.
		case ViewPager.SCROLL_STATE_IDLE:
			mPager.setOnTouchListener(null);
			break;

		default:
			break;
		}

	}

	public void onPageScrolled(int index, float arg1, int arg2) {
		NetdiskLog.info(TAG, "onScroll::" + "index::" + index + "：" + "arg1:" + arg1 + "：" + "arg2:" + arg2);
		if (index == 0 && arg1 == 0 && arg2 == 0) {
			mPager.setOnTouchListener(this);
		}
	}

	public void onPageSelected(int index) {

	}

	public void onAnimationEnd(Animation arg0) {

	}

	public void onAnimationRepeat(Animation arg0) {

	}

	public void onAnimationStart(Animation arg0) {

	}

	public void onClick(View v) {
		NetdiskLog.info(TAG, "onClick::" + v.getId());
		switch (v.getId()) {
		// Tapping the float layout toggles the overlay, just like onClickFloat.
		case R.id.imagepage_layout_float:
			changeFloatView();
			break;

		default:
			break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int keyvalue = event.getKeyCode();

		return super.onKeyDown(keyCode, event);

	}

	public void fullScreenChange() {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_ORIGINAL_PIC_REQUEST && resultCode == RESULT_OK) {
			// The original has loaded, so the bean is updated and the adapter is refreshed to
			// redraw the page.
			currentBean.onOriginalLoaded();
			mPager.getAdapter().notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	Animation mAnimationRotate;
	

	/**
	 * The menu key toggles the overlay. Returning false stops the options menu from being shown.
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		changeFloatView();
		return false;
	}

	public void showImageTools(View v) {
		NetdiskStatisticsLog.addCount("click_image_tools");
		NetdiskLog.warn(TAG, "showImageTools need count");

		// With no tools installed, the tap opens the app list with type extra 1. Otherwise it
		// toggles the tools area, and opening it hides the welcome text.
		if (mImageToolsFragment.mToolsCount == 0) {
			Intent intent = new Intent(ImagePagerActivity.this,StrengthenAppList.class);
			intent.putExtra("com.baidu.netdisk.EXTRA_STRENGTHEN_APP_TYPE", 1);
			startActivity(intent);
		} else {
			if (mImageTools.getVisibility() != View.GONE) {
				this.mImageTools.setVisibility(View.GONE);
			} else {
				this.mImageTools.setVisibility(View.VISIBLE);
				mImageToolsWelcome.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InstalledToolHolder holder = (InstalledToolHolder) view.getTag();

		// appId equal to Integer.MAX_VALUE marks the entry that opens the app list instead of a
		// tool.
		if (holder.appId == Integer.MAX_VALUE) {
			Intent intent = new Intent(ImagePagerActivity.this,StrengthenAppList.class);
			intent.putExtra("com.baidu.netdisk.EXTRA_STRENGTHEN_APP_TYPE", 1);
			startActivity(intent);
		} else {
			mNowEditTools = holder.packageName;
			NetdiskStatisticsLogForMutilFields.getInstance().updateCount("iamge_tools_app", mNowEditTools);
			if (currentBean != null)
				if (currentBean.isOriginal()) {
					// 打开工具
					AppLauncher.shareImageToApp(this, mNowEditTools, Uri.parse(currentBean.getImageUri()));
					mNowEditUrl = null;
					mNowEditTools = null;
				} else {
					mNowEditUrl = currentBean.getCloudFile().getFilePath();
					
					downloadPic(null);
				}
		}
	}

	@Override
	public void onLoadFinish() {

		// The flag is stored as false before the views are shown, so the first-run overlay and
		// welcome text appear only once.
		if (ConfigStore2.getBoolean("FIRST_OPEN_IMAGE_VIEW", true)) {
			ConfigStore2.putBoolean("FIRST_OPEN_IMAGE_VIEW", false);
			ConfigStore2.commit();
			mTitleLayout.setVisibility(View.VISIBLE);
			if (type == 1000) {
				mButtonsFloat.setVisibility(View.VISIBLE);
				mImageToolsWelcome.setVisibility(View.VISIBLE);
			} else {
				mButtonsFloat.setVisibility(View.GONE);
				mImageTools.setVisibility(View.GONE);
				mImageToolsWelcome.setVisibility(View.GONE);
				mImageToolsWelcome.setVisibility(View.GONE);
			}

			NetdiskLog.warn(TAG, "need count");
			// The welcome text depends on whether the fragment reports any installed tools.
			if (mImageToolsFragment.mToolsCount != 0) {
				mImageToolsWelcome.setText(R.string.strengthen_image_tools_install_info);
			} else {
				mImageToolsWelcome.setText(R.string.strengthen_image_tools_notinstall_info);
			}
		}

	}

}
