/*
 * Builds and shows confirm, single-button and list dialogs on one shared layout. createBaseDialog
 * inflates the layout and sets the title and OK button; the public methods then set up the cancel
 * button and either the content text or the list, and call show. Each button handler keeps this
 * builder and reads its listener only when clicked, so one listener serves every dialog shown, and
 * replacing it also affects dialogs already open. The OK button reports onReject, and the other
 * button reports onAccept.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.ui.CustomListAdapter;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DialogBuilder {

	/**
	 * Package-private so the click handlers can read it at click time; when it is null, clicks
	 * only dismiss the dialog.
	 */
	DialogCtrListener listener;
	
	/**
	 * 设置Dialog的Listener，用于回显用户操作
	 */
	public void setListener(DialogCtrListener listener) {
		this.listener = listener;
	}

	

	/**
	 * 通过资源ID来显示一个带确定和取消按钮的Dialog。在点击监听的时候调用{@link DialogCtrListener}
	 */
	public Dialog showDialogFromResources(Activity context, int titleRes,
			int contentRes, int positiveButtonRes, int negativeButtonRes) {
		// Each id must resolve to a string resource; getString throws for an unknown id.
		return showDialogInternal(context, context.getString(titleRes),
				context.getString(contentRes),
				context.getString(positiveButtonRes),
				context.getString(negativeButtonRes), true);
	}
	
	public Dialog showDialog(Activity context,String title,String content,String positive,String negative){
		return showDialogInternal(context, title, content,
				positive, negative, true);		
	}

	public Dialog showSimpleDialogFromResources(Activity context, int titleRes,
			int contentRes, int buttonRes) {
		return showSimpleDialog(context, context.getString(titleRes),
				context.getString(contentRes), context.getString(buttonRes));
	}

	public Dialog showSimpleDialog(Activity context,String title,String content,String buttonTxt) {
		// Passes no negative text and hasNegative false, so the cancel button and its divider line
		// are hidden and only OK remains.
		return showDialogInternal(context, title, content, buttonTxt, null,
				false);
	}

	private Dialog showDialogInternal(Activity context, String title,
			String contentText, String positiveText, String negativeText,
			boolean hasNegative) {
		Dialog dialog = createBaseDialog(context, title, positiveText);

		Button cancelBtn = (Button) dialog
				.findViewById(R.id.dialog_button_cancel);
		ImageView imgView = (ImageView) dialog.findViewById(R.id.vertical_line);
		if (hasNegative) {
			// An empty or null negativeText falls back to the platform's Cancel string.
			cancelBtn.setText((TextUtils.isEmpty(negativeText) ? context
					.getString(android.R.string.cancel) : negativeText));
			cancelBtn.setOnClickListener(new CancelClickListener(this, dialog));
		} else {
			cancelBtn.setVisibility(View.GONE);
			imgView.setVisibility(View.GONE);
		}
		TextView contentView = (TextView) dialog
				.findViewById(R.id.text_content);
		contentView.setText(contentText);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示一个List类型的option选项 在点击监听的时候调用{@link DialogCtrListener}
	 */
	public Dialog showListDialog(Activity context, int title, int content,
			int positiveText, int negativeText, String[] items,
			int defaultSelection, AdapterView.OnItemClickListener onItemClickListener) {
		Dialog dialog = createBaseDialog(context, context.getString(title),
				context.getString(positiveText));
		Button cancelBtn = (Button) dialog
				.findViewById(R.id.dialog_button_cancel);
		// negativeText is an int here, so this calls the resource-id overload of setText, not one
		// that shows a number.
		cancelBtn.setText(negativeText);
		cancelBtn.setOnClickListener(new ListCancelClickListener(this, dialog));

		TextView contentView = (TextView) dialog
				.findViewById(R.id.text_content);
		contentView.setVisibility(View.GONE);

		ListView listView = (ListView) dialog.findViewById(R.id.list_content);
		listView.setVisibility(View.VISIBLE);
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> itemData;
		// Every entry gets the same icon, stored with its text under the keys "icon" and "text".
		for (int i = 0; i < items.length; i++) {
			itemData = new HashMap<String, Object>();
			itemData.put("icon", R.drawable.rice_ic_element_radiobtn_active);
			itemData.put("text", items[i]);
			data.add(itemData);
		}
		CustomListAdapter adapter = new CustomListAdapter(context,
				R.layout.icon_text_horizontal_item_layout, data, 2);
		// A negative default selection is clamped to the first row; values past the end are passed
		// through unchanged.
		adapter.setSelectedPosition((defaultSelection < 0 ? 0 : defaultSelection));

		listView.setAdapter(adapter);
		// Row clicks go only to the caller's listener; they neither dismiss the dialog nor reach
		// this builder's listener.
		if (onItemClickListener != null) {
			listView.setOnItemClickListener(onItemClickListener);
		}
		dialog.show();
		return dialog;
	}
	
	private Dialog createBaseDialog(Activity context, String title,
			String positiveText) {
		Dialog dialog = new Dialog(context, R.style.BaiduNetDiskDialogTheme);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dlgView = inflater.inflate(R.layout.dialog_util, null);
		dialog.setContentView(dlgView);

		Button okBtn = (Button) dialog.findViewById(R.id.dialog_button_ok);
		okBtn.setText(positiveText);
		okBtn.setOnClickListener(new OkClickListener(this, dialog));

		TextView titleView = (TextView) dialog
				.findViewById(R.id.txt_confirmdialog_title);
		titleView.setText(title);

		// Outside touches don't close the dialog. The back key still can, since cancelable is left
		// at its default, and in that case neither listener method runs.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
