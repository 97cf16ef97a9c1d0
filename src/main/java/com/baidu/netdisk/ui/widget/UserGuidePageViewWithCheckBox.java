/*
 * A guide page with an image, an optional check box, middle and bottom buttons and a close button,
 * all inflated from one layout. The options constructor applies a UserGuidePageOptions through
 * init. Each part is shown only when the options say it exists, and its text, checked state and
 * click listener come from the same options. savePageState later hands the check box state to the
 * options' saver. init needs options set, which only the two-argument constructor does.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.ui.manager.UserGuidePageOptions;
import com.baidu.netdisk_ss.R;

public class UserGuidePageViewWithCheckBox extends RelativeLayout {

	private final static String TAG = "UserGuidLastPageView";

	private ImageView imageView;
	private CheckBox checkBox;
	private TextView middleBtn;
	private TextView bottomBtn;
	private ImageButton closeBtn;
	private UserGuidePageOptions options;

	public UserGuidePageViewWithCheckBox(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this view as parent, so the findViewById calls below find the layout's
		// children.
		inflater.inflate(R.layout.user_guid_last_page_view, this);
		imageView = (ImageView) findViewById(R.id.image);
		checkBox = (CheckBox) findViewById(R.id.autu_sync_address);
		middleBtn = (TextView) findViewById(R.id.btn);
		bottomBtn = (TextView) findViewById(R.id.bottom_btn);
		closeBtn = (ImageButton) findViewById(R.id.close_btn);
	}

	public UserGuidePageViewWithCheckBox(Context context, UserGuidePageOptions options) {
		this(context);
		this.options = options;
		init();
	}

	/**
	 * Applies the image, then check box, bottom, middle and close parts. Absent parts are set GONE
	 * so they take no space. The close button gets its listener with no has-listener check, unlike
	 * the other parts.
	 */
	public void init() {
		setImageRes(options.getImageRes());
		
		if (options.hasCheckBox()) {
			setCheckBoxVisible(true);
			setChecked(options.isChecked());
			setCheckBoxText(options.getCheckBoxText());
			if (options.hasCheckBoxClickListener()) {
				setOnCheckBoxClick(options.getCheckBoxClickListener());
			}
		} else {
			setCheckBoxVisible(false);
		}

		if (options.hasBottomBtn()) {
			setBottomBtnVisible(true);
			setBottomBtnText(options.getBottomBtnText());
			if (options.hasBottomBtnClickListener()) {
				setOnBottomBtnClickListener(options.getBottomBtnClickListener());
			}
		} else {
			setBottomBtnVisible(false);
		}

		if (options.hasMiddleBtn()) {
			setMiddleBtnVisible(true);
			setMiddleBtnText(options.getMiddleBtnText());
			if (options.hasMiddleBtnClickListener()) {
				setOnMiddleBtnClickListener(options.getMiddleBtnClickListener());
			}
		} else {
			setMiddleBtnVisible(false);
		}

		if (options.hasCloseBtn()) {
			setCloseBtnVisible(true);
			setOnCloseBtnClickListener(options.getCloseBtnClickListener());
		} else {
			setCloseBtnVisible(false);
		}

	}

	public void setImageRes(int resId) {
		if (imageView != null) {
			// Set as the background, so it scales to the view's bounds.
			imageView.setBackgroundResource(resId);
		}

	}

	public void setCheckBoxText(int resId) {
		if (checkBox != null) {
			checkBox.setText(resId);
		}
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	private void setCheckBoxVisible(boolean visible) {
		if (checkBox != null) {
			if (visible) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Copies the helper's checked state; a null helper leaves the box as it is.
	 */
	public void initCheckBox(CheckBoxHelper helper) {
		if (helper != null) {
			checkBox.setChecked(helper.isChecked());
		}
	}

	public void setChecked(boolean checked) {
		if (checkBox != null) {
			checkBox.setChecked(checked);
		}
	}

	public void setOnCheckBoxClick(OnClickListener onClickListener) {
		if (onClickListener != null && checkBox != null) {
			checkBox.setOnClickListener(onClickListener);
		}
	}

	public void setOnBottomBtnClickListener(OnClickListener onClickListener) {
		if (onClickListener != null || bottomBtn != null) {
			bottomBtn.setOnClickListener(onClickListener);
		}
	}

	public void setBottomBtnText(int resId) {
		if (bottomBtn != null) {
			bottomBtn.setText(resId);
		}
	}

	public void setBottomBtnVisible(boolean visible) {
		if (bottomBtn != null) {
			if (visible) {
				bottomBtn.setVisibility(View.VISIBLE);
			} else {
				bottomBtn.setVisibility(View.GONE);
			}
		}
	}

	public void setOnMiddleBtnClickListener(OnClickListener onClickListener) {
		if (onClickListener != null || middleBtn != null) {
			middleBtn.setOnClickListener(onClickListener);
		}
	}

	/**
	 * set close button function
	 */
	public void setOnCloseBtnClickListener(OnClickListener onClickListener) {
		if (onClickListener != null || closeBtn != null) {
			closeBtn.setOnClickListener(onClickListener);
		}
	}

	public void setMiddleBtnText(int resId) {
		if (middleBtn != null) {
			middleBtn.setText(resId);
		}
	}

	public void setMiddleBtnVisible(boolean visible) {
		if (middleBtn != null) {
			if (visible) {
				middleBtn.setVisibility(View.VISIBLE);
			} else {
				middleBtn.setVisibility(View.GONE);
			}
		}
	}

	public void setCloseBtnVisible(boolean visible) {
		if (closeBtn != null) {
			if (visible) {
				closeBtn.setVisibility(View.VISIBLE);
			} else {
				closeBtn.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Does nothing without options or a saver; otherwise it stores isChecked even when the box is
	 * hidden.
	 */
	public void savePageState() {
		if (options != null) {
			if (options.getCheckStateSaver() != null) {
				options.getCheckStateSaver().saveCheckedState(isChecked());
			}
		}

	}

}
