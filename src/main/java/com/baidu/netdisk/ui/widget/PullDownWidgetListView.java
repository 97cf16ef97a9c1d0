/*
 * Adds a pull-to-refresh header to a list. The header is measured, hidden above the top with
 * negative top padding, and revealed as the user drags down from the first item. Touch events
 * drive a state machine over DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and
 * changeHeaderViewByState renders each state as arrow, spinner, tip text and padding. Releasing
 * past the threshold enters REFRESHING and calls the listener's onRefresh. The caller must then
 * call onRefreshComplete to return to DONE, which can also store the time in ConfigStore2 under
 * mKeyOfRefreshTime.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

public class PullDownWidgetListView extends ListViewEx implements
		AbsListView.OnScrollListener {

	// for debug
	private final static String TAG = "PullDownWidgetListView";
	// header states
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	/**
	 * Drag distance is divided by RATIO before it is compared with the header height or applied as
	 * padding. With a 100 px header the finger must travel 200 px to reach RELEASE_To_REFRESH.
	 */
	private final static int RATIO = 2;

	private LinearLayout mHeadView;
	private TextView mTipsTextview;
	private TextView mLastUpdatedTextView;
	private ImageView mArrowImageView;
	private RotateImageView mProgressBar;

	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	/**
	 * True once mStartY holds the start of the current drag; cleared on up and cancel so the next
	 * gesture records afresh.
	 */
	private boolean mIsRecored;

	private int mHeadContentWidth;
	/**
	 * Measured once in init; the height is both the hidden padding and the release threshold.
	 */
	private int mHeadContentHeight;

	private int mStartY;
	/**
	 * Kept by onScroll; a drag start is only recorded while this is 0, i.e. the header row is the
	 * first visible item.
	 */
	private int mFirstItemIndex;

	private int mState;
	/**
	 * Set on entering RELEASE_To_REFRESH so a fall back to PULL_To_REFRESH plays the reverse arrow
	 * rotation once; cleared there and at gesture end.
	 */
	private boolean mIsBack;

	/**
	 * Gates all pull handling in onTouchEvent; false until a listener is set or
	 * setIsRefreshable(true) is called.
	 */
	private boolean mIsRefreshable;

	IOnPullDownListener mDownListener;
	
	/**
	 * ConfigStore2 key for the last refresh time; when null or empty the time is neither shown nor
	 * saved.
	 */
	public String mKeyOfRefreshTime;

	public PullDownWidgetListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownWidgetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setCacheColorHint(context.getResources()
				.getColor(R.color.transparent));
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh, null);

		mArrowImageView = (ImageView) mHeadView
				.findViewById(R.id.pull_to_refresh_head_arrow_imageview);

		mArrowImageView.setMinimumWidth(70);
		mArrowImageView.setMinimumHeight(50);

		mProgressBar = (RotateImageView) mHeadView
				.findViewById(R.id.pull_to_refresh_head_progressbar);
		mProgressBar.startRotate();

		mTipsTextview = (TextView) mHeadView
				.findViewById(R.id.pull_to_refresh_head_tips_textview);
		mLastUpdatedTextView = (TextView) mHeadView
				.findViewById(R.id.pull_to_refresh_head_last_updated_textview);

		// The header has not been laid out yet, so it is measured by hand to know its height
		// before the first layout.
		measureView(mHeadView);
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadContentWidth = mHeadView.getMeasuredWidth();

		// Negative top padding equal to the full height pushes the header out of view; a height of
		// 80 gives padding -80.
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
		mHeadView.invalidate();

		NetdiskLog
				.debug(TAG, "width:" + mHeadContentWidth + " height:" + mHeadContentHeight);

		// Added first and as non-selectable, so it sits at position 0 above any later header and
		// all adapter rows.
		addHeaderView(mHeadView, null, false);
		setOnScrollListener(this);

		initUpwardAnimation();
		initDownwardAnimation();

		mState = DONE;
		mIsRefreshable = false;
	}
	
	/**
	 * Rotates the arrow from -180 back to 0 degrees about its centre in 200 ms, for a drag that
	 * falls back below the threshold; fillAfter keeps the end angle.
	 */
	private void initUpwardAnimation() {
		mReverseAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);
	}
	
	/**
	 * Flips the arrow from 0 to -180 degrees in 250 ms when the drag crosses the threshold,
	 * holding the end angle.
	 */
	private void initDownwardAnimation() {
		mAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// when user touch event
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull logic runs only when refreshable, but every event still reaches super so normal
		// scrolling keeps working.
		if (mIsRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				NetdiskLog.debug(TAG, "在down时候记录当前位置‘");
				startYRecored(event);
				// Refreshes the stored time text on touch down, so it is current when the header
				// is revealed.
				initLastUpdateTime();
				break;
			case MotionEvent.ACTION_UP:
				handleActionUp();
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture collapses the header unless a refresh is running; that state
				// ends only through onRefreshComplete.
				if (mState != REFRESHING) {
					mState = DONE;
					changeHeaderViewByState();
				}
				mIsRecored = false;
				mIsBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				NetdiskLog.debug(TAG, "在move时候记录下位置");
				// Recording on every move lets a drag that began mid-list start the pull once the
				// first item scrolls into view; later calls in the same gesture are ignored.
				startYRecored(event);
				handleActionMove(tempY);
				break;
			default:
			}
		}

		return super.onTouchEvent(event);
	}
	
	private void initLastUpdateTime(){
		// Reads only when the key is set and stored; otherwise the previous text stays.
		if(!TextUtils.isEmpty(mKeyOfRefreshTime) && ConfigStore2.has(mKeyOfRefreshTime)){
			String lastUpdateTime = ConfigStore2.getString(mKeyOfRefreshTime);
			String updateTimeText = String.format(getStringByRes(R.string.pull_to_refresh_last_uplaod_time), lastUpdateTime);
			NetdiskLog.info(TAG, "updateTime::" + updateTimeText);
			mLastUpdatedTextView.setText(updateTimeText);
		}
	}

	/**
	 * The state blocks below run in sequence, so one move can pass through several states before
	 * padding follows the final one. Nothing happens while refreshing or before a start Y is
	 * recorded.
	 */
	private void handleActionMove(int tempY) {
		if (mState != REFRESHING) {
			if (mIsRecored) {
				// processed as the pull down releaseToRefresh
				if (mState == RELEASE_To_REFRESH) {

					// set Selection to the top, in order to avoid the scroll
					// problem.
					setSelection(0);

					// pull to
					if (((tempY - mStartY) / RATIO < mHeadContentHeight)
							&& (tempY - mStartY) > 0) {
						// Still dragging down but under the threshold: back to pull, e.g. header
						// 100 and drag 150 gives 75 < 100.
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();

						NetdiskLog
								.debug(TAG, "由松开刷新状态转变到下拉刷新状态");
					} else if (tempY - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
						NetdiskLog.debug(TAG,
								"由松开刷新状态转变到done状态");
					}
				}

				if (mState == PULL_To_REFRESH) {
					// 设置selection
					setSelection(0);
					// With header 100, a drag of 210 gives 105 >= 100, so the arrow flips and the
					// tip changes to release.
					if ((tempY - mStartY) / RATIO >= mHeadContentHeight) {
						mState = RELEASE_To_REFRESH;
						mIsBack = true;
						changeHeaderViewByState();
						NetdiskLog.debug(TAG,
								"由done或者下拉刷新状态转变到松开刷新");
					} else if (tempY - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
						NetdiskLog.debug(TAG,
								"由DOne或者下拉刷新状态转变到done状态");
					}
				}

				if (mState == DONE) {
					// From DONE any downward move re-renders the header; it becomes
					// PULL_To_REFRESH only once the raw, undivided drag exceeds the header height,
					// and the padding block below then applies in the same move.
					if (tempY - mStartY > 0) {
						if(tempY - mStartY > mHeadContentHeight) {
							mState = PULL_To_REFRESH;									

						}
						changeHeaderViewByState();
					}
				}

				if (mState == PULL_To_REFRESH) {
					// Padding grows from -height by half the drag: header 100 and drag 120 give
					// -100 + 60 = -40, showing 60 px of header.
					mHeadView.setPadding(0, -1 * mHeadContentHeight
							+ (tempY - mStartY) / RATIO, 0, 0);

				}

				if (mState == RELEASE_To_REFRESH) {
					// Past the threshold the padding turns positive, leaving a gap above the
					// header; drag 260 with height 100 gives 30.
					mHeadView.setPadding(0,  (tempY - mStartY) / RATIO- mHeadContentHeight, 0, 0);
				}
			}
		}
	}

	/**
	 * On release, a short pull collapses, while a pull past the threshold enters REFRESHING, which
	 * pins the header open before the listener is notified. The flags are cleared on every up,
	 * even during a refresh.
	 */
	private void handleActionUp() {
		if (mState != REFRESHING) {
			if (mState == DONE) {

			}

			if (mState == PULL_To_REFRESH) {
				mState = DONE;
				changeHeaderViewByState();
				NetdiskLog.debug(TAG, "由下拉刷新状态，到done状态");
			}

			if (mState == RELEASE_To_REFRESH) {
				mState = REFRESHING;
				changeHeaderViewByState();
				onRefresh();
				
				NetdiskLog.debug(TAG, "由松开刷新状态，到done状态");
			}
		}

		mIsRecored = false;
		mIsBack = false;
	}

	private void startYRecored(MotionEvent event) {
		// Captures the start Y only at the top of the list and only once per gesture.
		if (mFirstItemIndex == 0 && !mIsRecored) {
			mIsRecored = true;
			mStartY = (int) event.getY();
		}
	}

	// change header according current state.
	private void changeHeaderViewByState() {
		// Only REFRESHING and DONE set padding here; the two pull states leave it to
		// handleActionMove.
		switch (mState) {
		case RELEASE_To_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.stopRotate();
			mTipsTextview.setVisibility(View.VISIBLE);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);

			// Clearing first restarts the flip instead of leaving the old fill-after angle in
			// place.
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mAnimation);

			mTipsTextview
					.setText(getStringByRes(R.string.pull_to_refresh_unlash_to_refresh));

			NetdiskLog.debug(TAG, "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.stopRotate();
			mTipsTextview.setVisibility(View.VISIBLE);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);

			// The reverse rotation plays only when coming back from RELEASE_To_REFRESH; a pull
			// from DONE leaves the arrow unrotated.
			if (mIsBack) {
				mIsBack = false;
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mReverseAnimation);
				mTipsTextview
						.setText(this
								.getStringByRes(R.string.pull_to_refresh_pull_to_refresh));
			} else {
				mTipsTextview.setText(this
						.getStringByRes(R.string.pull_to_refresh_pull_to_refresh));
			}
			NetdiskLog.debug(TAG, "当前状态，下拉刷新");
			break;

		case REFRESHING:

			// Zero padding keeps the header fully shown while loading.
			mHeadView.setPadding(0, 0, 0, 0);

			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.startRotate();
			
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextview.setText(this
					.getStringByRes(R.string.pull_to_refresh_refreshing));
			mLastUpdatedTextView.setVisibility(View.VISIBLE);

			NetdiskLog.debug(TAG, "当前状态,正在刷新...");

			break;
		case DONE:
			mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);

			mProgressBar.setVisibility(View.GONE);
			mProgressBar.stopRotate();
			
			mArrowImageView.clearAnimation();
			mArrowImageView.setImageResource(R.drawable.pull_to_refresh_arrow);
			mTipsTextview.setText(this
					.getStringByRes(R.string.pull_to_refresh_pull_to_refresh));
			mLastUpdatedTextView.setVisibility(View.VISIBLE);

			NetdiskLog.debug(TAG, "当前状态，done");
			break;

		default:
		}
	}
	
	private String getStringByRes(int id){
		return getResources().getString(id);
	}

	/**
	 * Registering a listener also turns pull handling on.
	 */
	public void setOnRefreshListener(IOnPullDownListener refreshListener) {
		mDownListener = refreshListener;
		mIsRefreshable = true;
	}
	
	public void setKeyOfRefreshCompleteTime(String key){
		this.mKeyOfRefreshTime = key;
	}

	public void onRefreshComplete(boolean isSaveTime) {
		// Stray or repeated calls outside a refresh do nothing. The time is saved before the
		// header collapses.
		if(mState != REFRESHING){
			NetdiskLog.info(TAG, "onRefreshComplete::mState != REFRESHING");
			return;
		}
		mState = DONE;
		if(isSaveTime){
			saveUpdateTime(NetDiskUtils.getCurrentDateTime());
		}
		changeHeaderViewByState();
	}
	
	private void saveUpdateTime(String updateTime){
		if(!TextUtils.isEmpty(mKeyOfRefreshTime)){
			ConfigStore2.putString(mKeyOfRefreshTime, updateTime);
			ConfigStore2.commit();
		}
	}

	private void onRefresh() {
		if (mDownListener != null) {
			mDownListener.onRefresh();
		}
	}

	// measures the header so its height is known before layout
	private void measureView(View child) {
		// A header inflated with a null parent has no layout params, so match-parent width and
		// wrap-content height are assumed.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A spec of 0 is an unspecified parent of size 0, so the width is not constrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed height is measured exactly; otherwise the height is unconstrained so wrap
		// content reports its natural size.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// for controler...
	public interface IOnPullDownListener {
		/**
		 * Only onRefresh is invoked by this list, on release past the threshold.
		 */
		void onRefresh();

		void onPullCancel();

		void onLoadMore();
	}
	
	// for directly set adapter.
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	public void setIsRefreshable(boolean refreshable){
		mIsRefreshable = refreshable;
	}
	
	public void addSearchView(Context context){
		initSearchView(context);
	}
	
	private void initSearchView(Context context){
		LinearLayout searchViewLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.main_listview_headerview_search, null);
		// Added after the pull header, so the search bar sits just below it.
		addHeaderView(searchViewLayout, null, false);
		
		Button rankButton = (Button)searchViewLayout.findViewById(R.id.main_listview_search_rank);
		TextView searchTextView = (TextView)searchViewLayout.findViewById(R.id.main_listview_search_button);
		
		rankButton.setOnClickListener(new RankClickListener(this));
		searchTextView.setOnClickListener(new SearchClickListener(this));
	}
}
