/*
 * Hosts the feedback screen: a submit form, a reply list and a reply detail page, swapped in and
 * out of one FrameLayout root as the user navigates. onCreate builds the root, the submit view and
 * the progress dialog. setUserParam must follow it to wire the listeners and preselect the first
 * category. A submit runs FeedbackAPI on the two-thread pool and posts the result to the handler.
 * The refreshUi flag decides whether that result reaches the UI, and pendingResult holds it across
 * a pause. State is shared through statics: SubmitView.IS_CLICKABLE, SubmitView.IS_NO_MSG,
 * Reply.readMsgIds and the same reply list object as ReplyResult.replies.
 */
package com.baidu.feedback.sdk.android.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.feedback.sdk.android.model.Category;
import com.baidu.feedback.sdk.android.model.CategoryResult;
import com.baidu.feedback.sdk.android.model.Content;
import com.baidu.feedback.sdk.android.model.ProducUserParam;
import com.baidu.feedback.sdk.android.model.Reply;
import com.baidu.feedback.sdk.android.model.ReplyResult;
import com.baidu.feedback.sdk.android.model.SummitResult;
import com.baidu.feedback.sdk.android.model.UserParam;
import com.baidu.feedback.sdk.android.model.UserSet;
import com.baidu.feedback.sdk.android.network.HttpService;
import com.baidu.feedback.sdk.android.ui.BackGroundSelector;
import com.baidu.feedback.sdk.android.ui.CommonTitle;
import com.baidu.feedback.sdk.android.ui.DetailView;
import com.baidu.feedback.sdk.android.ui.MyDialog;
import com.baidu.feedback.sdk.android.ui.ReplyListView;
import com.baidu.feedback.sdk.android.ui.SubmitView;
import com.baidu.feedback.sdk.android.util.FeBaUtils;
import com.baidu.feedback.sdk.android.util.Location;
import com.baidu.feedback.sdk.android.util.ReplyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * FeedbackFragmen
 * 该Fragmen是主UI界面。可以提交反馈，查看回复信息列表，查看详情界面。
 * @see android.support.v4.app.Fragment
 */
public class FeedbackFragmen extends Fragment implements SubmitView.Listener,
		ReplyListView.Listener, DetailView.Listener {
	/**
	 * 提交反馈UI模型
	 * 
	 * @see com.baidu.feedback.sdk.android.ui.SubmitView
	 */
	private SubmitView submitView;
	/**
	 * 回复信息列表UI模型
	 * 
	 * @see com.baidu.feedback.sdk.android.ui.ReplyListView
	 */
	private ReplyListView replyListView;
	/**
	 * 回复信息详情UI组件
	 * 
	 * @see com.baidu.feedback.sdk.android.ui.DetailView
	 */
	private DetailView detilView;
	/**
	 * 问题类型集合
	 */
	private List<Category> categories;
	/**
	 * 用户信息
	 */
	private UserSet userSet;
	/**
	 * 回复信息
	 */
	private List<Reply> replies;
	/**
	 * 提交反馈入口参数
	 */
	private ProducUserParam param;
	/**
	 * 提交意见上下文对象
	 */
	private Activity mActivity;
	/**
	 * 提交反馈UI模型，根布局，
	 */
	private FrameLayout rootView;
	/**
	 * 详情布局容器
	 */
	private LinearLayout detailView;
	/**
	 * 提交反馈UI子view
	 */
	private View subView;
	/**
	 * 当前用户选择联系方式联系方式
	 */
	private String addStr;
	/**
	 * 当前用户选择的消息长度
	 */
	private int number;
	/**
	 * 当前用户选择的消息内容
	 */
	private String content;
	/**
	 * 问题类型按钮集合
	 */
	private List<TextView> list;
	/**
	 * 提示信息集合
	 */
	private List<String> desList;
	/**
	 * 类别id集合
	 */
	private List<String> idList;
	/**
	 * 当前选择的类id
	 */
	private String choseId;
	/**
	 * 反馈内容编辑框
	 */
	private EditText contentEt;
	/**
	 * 显示消息长度
	 */
	private TextView contentTv;
	/**
	 * 提交反馈界面的回复消息提示布局
	 */
	private LinearLayout msgll;
	/**
	 * 提交反馈ui信息内容与提交长度分割线
	 */
	private ImageView lineView;
	/**
	 * 提交反馈联系方式编辑内容
	 */
	private EditText addET;
	/**
	 * 提交反馈显示联系方式长度
	 */
	private TextView addTv;
	/**
	 * 提交反馈提交按钮
	 */
	private ImageView rightBt;
	/**
	 * 进度对话框
	 */
	private ProgressDialog progressDialog;
	/**
	 * 自定义背景加载器
	 * 
	 * @see BackGroundSelector
	 */
	private BackGroundSelector selector;
	/**
	 * 资源管理器对象
	 */
	private Resources mRes;
	/**
	 * 控制是否自动刷新UI界面
	 */
	private boolean refreshUi = true;
	/**
	 * 暂停期间到达的提交结果，恢复时再处理
	 */
	private Object pendingResult;
	/**
	 * 用户信息
	 * 
	 * @see UserParam
	 */
	private UserParam mUserParam;
	/**
	 * 线程管理器，用来管理线程
	 */
	ExecutorService pool = Executors.newFixedThreadPool(2);
	/**
	 * 提交反馈消息处理器。后台运行线程结束后发送该handler来更新UI
	 */
	private Handler handler = new Handler() {

		// Handles only what 0, posted by the submit thread with a SummitResult in obj. Nothing is
		// touched once refreshUi is false, so a result arriving after cancel or back is dropped;
		// one arriving while paused is kept until resume.
		@Override
		public void handleMessage(Message msg) {
			// A result is parked only while the progress dialog is still up. After a cancel the
			// dialog is already gone, so the result is dropped; after onPause it is kept for
			// onResume to replay.
			if (!refreshUi && msg.what == 0 && progressDialog.isShowing()) {
				pendingResult = msg.obj;
			}
			if (refreshUi) {
				switch (msg.what) {
				case 0:
					// Re-enables the button first; the success branch below disables it again, so
					// only failures leave it clickable.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						rightBt.setClickable(true);
						SubmitView.IS_CLICKABLE = true;
						if (CommonTitle.rightSelector != null) {
							rightBt.setBackgroundDrawable(getResources()
									.getDrawable(
											getResID(CommonTitle.rightSelector,
													"drawable")));
						} else {
							rightBt.setBackgroundDrawable(selector
									.createBgByImageIds(new String[] { "tijiao",
											"tijiao_dianji" }));
						}
					}

					// The submit thread always puts a SummitResult here, possibly one it built
					// itself with errno -1.
					SummitResult submitResult = (SummitResult) msg.obj;
					if (submitResult.getErrnoCode() == 0) {
						// After a successful submit the button stays disabled. Clearing both
						// fields also makes the content watcher see length 0, which disables it
						// again.
						rightBt.setClickable(false);
						SubmitView.IS_CLICKABLE = false;
						if (CommonTitle.rightDisable != null) {
							rightBt.setBackgroundDrawable(getResources()
									.getDrawable(
											getResID(CommonTitle.rightDisable,
													"drawable")));
						} else {
							rightBt.setBackgroundDrawable(selector.getdrawble(
									"disable", mActivity));
						}
						contentEt.setText("");
						addET.setText("");
						makeDialog("提交成功，感谢您的建议！");
					} else if (submitResult.getErrnoCode() == 3004) {
						makeDialog("您提交的频率过高，请稍后提交！");
					} else if (submitResult.getErrnoCode() == -1) {
						// The submit thread also sets -1 itself when no temporary mark could be
						// obtained, so that case shows the network message too.
						makeDialog("网络连接异常！");
					} else {
						makeDialog("提交失败，请您重新提交！");
					}
					break;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the same root built in onCreate, so the current page survives view recreation.
		return rootView;
	}

	/**
	 * 提交反馈自定义Dialog窗体。
	 * 
	 * @param title
	 *            标题
	 */
	public void makeDialog(String title) {
		final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
				.create();
		// The custom view is set on the window after show(), so it replaces the dialog's own
		// default content.
		alertDialog.show();
		Window win = alertDialog.getWindow();
		MyDialog successView = new MyDialog(mActivity);
		successView.SetTitleText(title);
		win.setContentView(successView);
		LinearLayout sureBt = successView.getSureBt();
		sureBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		rootView = new FrameLayout(mActivity);
		submitView = new SubmitView(mActivity, this);
		subView = submitView.initView();
		rootView.addView(subView);
		// The dialog must exist before setUserParam, the handler or onResume run, since all of
		// them call isShowing on it.
		createProgressDialog();
	}

	/**
	 * Must run after onCreate, because it uses mActivity and submitView. categories and replies
	 * are the very list objects held statically by CategoryResult and ReplyResult, so removals
	 * here are seen there.
	 */
	public void setUserParam(UserParam userParam) {
		mUserParam = userParam;
		if (mUserParam.isGetLocation()) {
			Location.getInstance().getLocation(mActivity);
		}
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaysMetrics);
		// For a 720 by 1280 screen the string becomes "720x1280".
		String pix = displaysMetrics.widthPixels + "x"
				+ displaysMetrics.heightPixels;
		BackGroundSelector.setPix(pix);
		Reply.FB_CUSTOMER_MANAGER_NAME = mUserParam
				.getProducCustomerManagerName();
		categories = CategoryResult.categories;

		userSet = mUserParam.getUserSet();
		if (userSet == null) {
			userSet = new UserSet();
		}
		replies = ReplyResult.replies;
		param = mUserParam.getProducUserParam();
		submitView.setInfo(categories, userSet, replies);
		selector = new BackGroundSelector(mActivity);
		contentEt = submitView.getContentet();
		// Widths above 480 pixels, such as 720, get an 8-line content box; 480 and below keep the
		// layout default.
		if (displaysMetrics.widthPixels > 480) {
			contentEt.setLines(8);
		}
		contentEt.addTextChangedListener(new MyWatcher(0));
		contentEt.setOnFocusChangeListener(new MyOnFouceListener());
		contentTv = submitView.getContentsum();
		msgll = submitView.getMsgll();
		lineView = submitView.getLineView();
		addET = submitView.getAddet();
		addET.addTextChangedListener(new MyWatcher(1));
		addET.setOnFocusChangeListener(new MyOnFouceListener());
		addTv = submitView.getAddtv();
		rightBt = submitView.getTitle().getRightButton();
		rightBt.setOnClickListener(new RinghtBtListener());
		list = submitView.getBtList();
		desList = submitView.getHintList();
		idList = submitView.getIdList();
		// Each button's index ties it to the same position in desList and idList.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(new MyOnClickListener(i));
		}
		// Preselects the first category, so the button list must not be empty.
		list.get(0).setBackgroundDrawable(
				selector.getdrawble("lan_sekuang", mActivity));
		list.get(0).setTextColor(Color.parseColor("#2773dc"));
		choseId = idList.get(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// IS_NO_MSG is a one-shot static flag: when set, the reply notice strip is hidden and the
		// flag is cleared.
		if (SubmitView.IS_NO_MSG) {
			msgll.setVisibility(View.GONE);
			lineView.setVisibility(View.VISIBLE);
			SubmitView.IS_NO_MSG = false;
		}
		// UI updates are resumed only while a submit is still in progress. Otherwise refreshUi
		// stays false until the next submit click sets it true.
		if (progressDialog.isShowing()) {
			refreshUi = true;
			if (pendingResult != null) {
				// The parked result is replayed through the handler as a what 0 message, exactly
				// as if it had just arrived.
				handler.sendMessage(handler.obtainMessage(0, pendingResult));
				pendingResult = null;
			}
		}
	}
    
	public int getResID(String name, String resType) {
		// Resources is looked up lazily and cached. getIdentifier returns 0 when no resource of
		// that name and type exists.
		if (mRes == null) {
			mRes = getResources();
		}
		return mRes.getIdentifier(name, resType, mActivity.getPackageName());
	}

	private void createProgressDialog() {
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在连接服务器,请稍候...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Stops the handler from touching the UI, so the late result of the cancelled
				// request is dropped, and gives the user back a clickable button.
				refreshUi = false;
				rightBt.setClickable(true);
				SubmitView.IS_CLICKABLE = true;
				if (CommonTitle.rightSelector != null) {
					rightBt.setBackgroundDrawable(getResources().getDrawable(
							getResID(CommonTitle.rightSelector, "drawable")));
				} else {
					rightBt.setBackgroundDrawable(selector.createBgByImageIds(
							new String[] { "tijiao", "tijiao_dianji" }));
				}
			}
		});
	}

	/**
	 * 取消按钮回调
	 */
	@Override
	public void onSubmitBack() {
		refreshUi = false;
		// The request is cancelled under the "submit" key before the activity closes.
		HttpService.getInstance().cancelHttpReq("submit");
		mActivity.finish();
	}

	@Override
	public void onPause() {
		// Set before the superclass call so any result posted during the pause is parked instead
		// of applied.
		refreshUi = false;
		super.onPause();
	}

	/**
	 * 多条回复按钮回调
	 */
	@Override
	public void onMultiReplyClick() {
		// The list page is built once and then reused; later visits only restore its focus.
		if (replyListView == null) {
			replyListView = new ReplyListView(mActivity, userSet, this);
			replyListView.setReplyData(replies);
		} else {
			replyListView.setFocus();
		}
		if (isContainsView(rootView, subView)) {
			rootView.removeView(subView);
		}
		rootView.addView(replyListView);
	}

	/**
	 * 单条回复回调方法
	 */
	@Override
	public void onSingleReplyClick() {
		// The detail page is built once; the null check on the layout guards the creation of both
		// detail fields.
		if (detailView == null) {
			detilView = new DetailView(mActivity, userSet, this);
			detailView = detilView.initView();
		} else {
			detilView.setFocus();
		}
		if (isContainsView(rootView, subView)) {
			rootView.removeView(subView);
		}
		rootView.addView(detailView);
		// Fills the detail from the first reply before readMsgSuccess removes it, because the
		// removal shifts the list.
		detilView.setInfo(replies.get(0));
		readMsgSuccess(0);
	}

	/**
	 * 点击多条回复界面listview某一条回调方法
	 */
	@Override
	public void onItemClick(int pos) {
		if (detailView == null) {
			detilView = new DetailView(mActivity, userSet, this);
			detailView = detilView.initView();
		} else {
			detilView.setFocus();
		}
		// Replaces the list page with the detail page, leaving the submit view detached.
		if (isContainsView(rootView, replyListView)) {
			rootView.removeView(replyListView);
		}
		rootView.addView(detailView);
		// pos indexes the shared replies list, which still matches the list page because the
		// opened item is removed only afterwards.
		detilView.setInfo(replies.get(pos));
		readMsgSuccess(pos);
	}

	/**
	 * 回复界面返回键回调方法。点击回退键回到提交反馈界面
	 */
	@Override
	public void onReplyBack() {
		if (isContainsView(rootView, replyListView)) {
			rootView.removeView(replyListView);
		}
		if (subView != null) {
			// The submit page's reply summary is rebuilt from the replies left after earlier
			// reads.
			submitView.reSetInfoSumView(replies);
			rootView.addView(subView);
			submitView.setFocus();
		}
	}

	/**
	 * 详情界面回调方法。当点击返回按钮时回到提交反馈或者回复列表界面
	 */
	@Override
	public void onDetailBack() {
		if (detailView != null) {
			if (isContainsView(rootView, detailView)) {
				rootView.removeView(detailView);
			}
			// Returns to the submit page when no replies remain or the list page was never opened.
			// For example, after the only reply is opened from the submit page, the list is empty
			// and the submit page comes back.
			if (replies.size() == 0 || replyListView == null) {
				if (subView != null) {
					submitView.reSetInfoSumView(replies);
					rootView.addView(subView);
					submitView.setFocus();
				}
			} else {
				rootView.addView(replyListView);
				replyListView.setFocus();
			}
		}
	}

	private boolean isContainsView(View parent, View child) {
		// Compares only direct children, by identity; parent must be a ViewGroup.
		int size = ((ViewGroup) parent).getChildCount();
		for (int i = 0; i < size; i++) {
			if (((ViewGroup) parent).getChildAt(i) == child) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the reply from the shared list on the caller's thread, then on the pool records its
	 * id as read. If reporting to the server fails, the id is saved locally through ReplyManager.
	 */
	private void readMsgSuccess(final int pos) {
		// The id is captured before the removal, since the background task runs after the list has
		// already shrunk.
		final int msgId = replies.get(pos).getMsg_id();
		replies.remove(pos);
		// The Thread object is never started itself; the pool only calls its run method on a
		// worker.
		Thread markReadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The contains check keeps one entry per id when the same reply is reported twice.
				if (!Reply.readMsgIds.contains(msgId)) {
					Reply.readMsgIds.add(msgId);
				}
				List<Integer> msgIds = new ArrayList<Integer>();
				msgIds.add(msgId);
				SummitResult summitResult = FeedbackAPI.getInstance()
						.submitSuccess(mActivity, param.getProductName(),
								msgIds);
				// Any non-zero errno counts as a failure, so the single id is stored locally.
				if (summitResult.getErrnoCode() != 0) {
					ReplyManager.saveReadReply(mActivity, msgIds);
				}
			}
		});

		pool.execute(markReadThread);
	}

	@Override
	public void onDestroy() {
		// Read ids are static, so they are cleared here or they would carry over to the next
		// instance.
		Reply.readMsgIds.clear();
		if (submitView != null) {
			submitView = null;
		}
		if (detilView != null) {
			detilView = null;
		}
		if (replyListView != null) {
			replyListView = null;
		}
		if (pool != null) {
			// shutdown rejects new tasks, but tasks already queued, such as read reports, still
			// run.
			pool.shutdown();
		}
		Location.getInstance().Destroy();
		super.onDestroy();
	}

	/**
	 * i indexes desList and idList in parallel with the category button list.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int i;

		public MyOnClickListener(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			((TextView) v).setBackgroundDrawable(selector.getdrawble(
					"lan_sekuang", mActivity));
			((TextView) v).setTextColor(Color.parseColor("#2773dc"));
			// The content hint and the chosen category id both follow the clicked button.
			contentEt.setHint(desList.get(i));
			choseId = idList.get(i);

			for (int j = 0; j < list.size(); j++) {
				// Every button other than the clicked one loses its highlight and falls back to
				// the grey text colour.
				if (!list.get(j).equals(v)) {
					list.get(j).setBackgroundDrawable(null);
					list.get(j).setTextColor(Color.parseColor("#333333"));
				}
			}
		}

	}

	public class MyOnFouceListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Any view other than the content box is treated as the contact box; only those two
			// get this listener.
			if (v.equals(contentEt)) {
				if (hasFocus) {
					contentEt.setBackgroundDrawable(selector.getdrawble(
							"kuang_zi_1h", mActivity));
				} else {
					contentEt.setBackgroundDrawable(selector.getdrawble(
							"kuang_zi_1", mActivity));
				}
			} else {
				if (hasFocus) {
					addET.setBackgroundDrawable(selector.getdrawble(
							"kuang_zi_2h", mActivity));
				} else {
					addET.setBackgroundDrawable(selector.getdrawble(
							"kuang_zi_2", mActivity));
				}
			}
		}

	}

	/**
	 * id 0 watches the content box with a 500 counter, id 1 the contact box with a 70 counter.
	 * Both write the shared number field.
	 */
	public class MyWatcher implements TextWatcher {
		private int id;

		public MyWatcher(int id) {
			this.id = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Newlines are not counted: "ab\ncd" gives 4.
			number = s.toString().replaceAll("\n", "").length();
			if (id == 0) {
				// Only the content box controls the submit button; an empty contact box has no
				// effect on it.
				if (number == 0) {
					rightBt.setClickable(false);
					SubmitView.IS_CLICKABLE = false;
					if (CommonTitle.rightDisable != null) {
						rightBt.setBackgroundDrawable(getResources()
								.getDrawable(
										getResID(CommonTitle.rightDisable,
												"drawable")));
					} else {
						rightBt.setBackgroundDrawable(selector.getdrawble(
								"disable", mActivity));
					}
				} else {
					rightBt.setClickable(true);
					SubmitView.IS_CLICKABLE = true;
					if (CommonTitle.rightSelector != null) {
						rightBt.setBackgroundDrawable(getResources()
								.getDrawable(
										getResID(CommonTitle.rightSelector,
												"drawable")));
					} else {
						rightBt.setBackgroundDrawable(selector
								.createBgByImageIds(new String[] { "tijiao",
										"tijiao_dianji" }));
					}
				}
				contentTv.removeTextChangedListener(this);
				// With 4 characters the counter shows "(4/500)".
				contentTv.setText("(" + number + "/500)");
			} else {
				addTv.removeTextChangedListener(this);
				addTv.setText("(" + number + "/70)");
			}
		}

	}

	public class RinghtBtListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The static IS_CLICKABLE flag is the real gate, so a click while a submit is pending
			// or the content is empty does nothing.
			if (SubmitView.IS_CLICKABLE) {
				content = contentEt.getText().toString();
				addStr = addET.getText().toString();
				// Trimming catches whitespace-only content such as "   ". The watcher counts those
				// three characters and enables the button, but the empty-content dialog appears
				// here instead.
				if (content.trim().length() != 0) {
					progressDialog.show();
					// The button is disabled before the thread starts, so a second tap cannot
					// queue another submit.
					rightBt.setClickable(false);
					SubmitView.IS_CLICKABLE = false;
					if (CommonTitle.rightDisable != null) {
						rightBt.setBackgroundDrawable(getResources()
								.getDrawable(
										getResID(CommonTitle.rightDisable,
												"drawable")));
					} else {
						rightBt.setBackgroundDrawable(selector.getdrawble(
								"disable", mActivity));
					}
					Thread submitThread = new Thread(new Runnable() {
						@Override
						public void run() {
							SummitResult result = new SummitResult();
							// With a non-empty uid the feedback is sent directly; otherwise a
							// temporary mark is needed first.
							if (param.getUid() != null
									&& !"".equals(param.getUid())) {
								// choseId must be a numeric string, since Integer.parseInt turns
								// it into the category id.
								result = FeedbackAPI
										.getInstance()
										.submitFeedback(
												mActivity,
												new Content(Integer
														.parseInt(choseId),
														content, addStr), param);
							} else {
								// A mark is fetched only if none is stored yet; a second check
								// decides whether the fetch succeeded.
								if (FeBaUtils.getTmp_mark(mActivity) == null) {
									FeedbackAPI.getInstance().getMark(mActivity,
											param.getProductName());
								}
								if (FeBaUtils.getTmp_mark(mActivity) == null) {
									result.setErrnoCode(-1);
								} else {
									result = FeedbackAPI
											.getInstance()
											.submitFeedback(
													mActivity,
													new Content(Integer
															.parseInt(choseId),
															content, addStr),
													param);
								}
							}

							// The result goes out as message 0, the only code the handler acts on.
							Message msg = handler.obtainMessage(0);
							msg.obj = result;
							handler.sendMessage(msg);
						}
					});
					// Set before the task is queued, so a result from this submit is applied
					// unless a cancel, back or pause clears the flag first.
					refreshUi = true;
					pool.execute(submitThread);

				} else {
					makeDialog("反馈内容不能为空！");
				}
			}
		}
	}

}
