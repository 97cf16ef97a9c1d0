/*
 * Runs the create-folder and rename dialogs for one context. It builds or reuses a single
 * EditLoadingDialog, limits the name's UTF-8 byte length, and hands confirm, cancel and
 * text-change handling to listener objects constructed with this helper. createFolder sets
 * pathByteLength from folderPath; rename only reads it. isErrorShown is static, so across all
 * helpers only one error dialog shows at a time, until its OK button or a cancel clears the flag.
 */
package com.baidu.netdisk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Selection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.netdisk.account.AccountErrorCode;
import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.ui.widget.EditLoadingDialog;
import com.baidu.netdisk.ui.widget.LengthLimitedEditText;
import com.baidu.netdisk_ss.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateFolderHelper implements AccountErrorCode, NetdiskErrorCode {
	
	
	Context context = null;
	
	ResultReceiver resultReceiver = null;
	
	EditLoadingDialog loadingDialog = null;
	
	String folderPath = null;
	
	String currentName = null;
	
	/**
	 * 0, 1 and 2 each add a specific success event in recordCreateFolderSuccess; any other value,
	 * including the default -1, logs only the total.
	 */
	private int operationType = -1;
	
	/**
	 * Requires at least one character and rejects any of | : < > * ? / \; for example, "a/b" and
	 * "" fail, while "notes" passes.
	 */
	private Pattern validNamePattern = Pattern.compile("[^|:<>\\*\\?/\\\\]+");
	
	int pathByteLength = 0;
	
    /**
     * new Handler() binds to the looper of the constructing thread, so the helper must be created
     * on a thread that has one.
     */
    final ResultReceiver createFolderReceiver = new CreateFolderResultReceiver(this, new Handler());
    
    final ResultReceiver secondaryReceiver = new RenameResultReceiver(this, new Handler());
    
    /**
     * Static, so every helper shares it and it outlives any single dialog.
     */
    static boolean isErrorShown = false;
    
    public CreateFolderHelper(Context context, ResultReceiver resultReceiver, String folderPath, String currentName, int operationType){
    	this.context = context;
    	this.resultReceiver = resultReceiver;
    	this.folderPath = folderPath;
    	this.currentName = currentName;
    	this.operationType = operationType;
    }
    
    final void recordCreateFolderSuccess(){
    	NetdiskStatisticsLog.logEvent("total_create_folder_success");
        switch (operationType) {
        case 0:
        	NetdiskStatisticsLog.logEvent("upload_create_folder_success");
        	break;
        case 1:
        	NetdiskStatisticsLog.logEvent("move_create_folder_success");
        	break;
        case 2:
        	NetdiskStatisticsLog.logEvent("menu_create_folder_success");
        	break;
        }
    }
    
	public void createFolder() {
		if(context == null) {
			NetdiskLog.e("CreateFolderHelper", "Create folder failed,context is null");
			return;
		}
		NetdiskStatisticsLog.logEvent("filecreate_folder");
		// The dialog is built once and reused until dismissDialog sets this field to null.
		if(loadingDialog == null) {
			loadingDialog = EditLoadingDialog.build(context);
		}
		loadingDialog.show();
		loadingDialog.setLoadingText(R.string.new_folder_doing);
		final LengthLimitedEditText editText = loadingDialog.getEditText();
		// 设置光标到末尾
		editText.setSelection(editText.getText().length());
		editText.setPrivateImeOptions("disableEmoticonInput=true");

		final Button rightBtn = loadingDialog.getRightBtn();
		
		String pathNoPrefix = folderPath;
		if (!pathNoPrefix.endsWith("/")) {
			pathNoPrefix = pathNoPrefix + "/";
		}
		try {
			// Counts bytes, not characters: "/照片" is 1 + 3 + 3 = 7 bytes, which leaves 1017 bytes
			// for the name.
			pathByteLength = folderPath.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			NetdiskLog.d("CreateFolderHelper", "", e);
		}
		// Keeps path plus name within 1024 bytes: a 1000-byte path leaves 24 bytes, and a path of
		// 1024 bytes or more aborts with a toast.
		int maxByteLen = 1024 - pathByteLength;
		if(maxByteLen <= 0) {
			loadingDialog.dismiss();
			Toast.makeText(context, R.string.create_folder_path_over_length, Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is capped at 40 bytes even when the path leaves more room.
		editText.setMaxByteLength(maxByteLen > 40 ? 40 : maxByteLen);
		
		loadingDialog.setRightBtnOnClickListener(new CreateFolderConfirmListener(this, editText));
		loadingDialog.setLeftBtnOnClickListener(new CreateFolderCancelListener(this));
		editText.setEditTextWatcher(new CreateFolderTextWatcher(this, rightBtn));

	}
	
	final void closeKeyBoard(EditText view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public void rename(final String orgFilePath) {
		if (loadingDialog == null) {
			loadingDialog = EditLoadingDialog.build(context);
		}
		loadingDialog.setTitle(R.string.rename_title);
		loadingDialog.hideIcon();
		loadingDialog.setRightBtnText(R.string.ok); // 重命名时的“确定”按钮
		Button rightBtn = loadingDialog.getRightBtn();
		// Confirm starts disabled; the rename watcher set below receives this button.
		rightBtn.setEnabled(false);

		// 去掉扩展名后的文件名
		final String ext = PathUtils.getFileExtension(currentName);
		// Strips the extension so only the base name is edited; if ext is ".pdf", then
		// "report.pdf" becomes "report".
		final String temp = currentName.endsWith(ext) ? currentName.substring(0, currentName.length() - ext.length()) : currentName;
		final LengthLimitedEditText editText = loadingDialog.getEditText();
		editText.setPrivateImeOptions("disableEmoticonInput=true");

		loadingDialog.show();
		loadingDialog.setLoadingText(R.string.rename_submiting);
		loadingDialog
				.setRightBtnOnClickListener(
						new RenameConfirmListener(this, editText, orgFilePath));
		loadingDialog.setLeftBtnOnClickListener(new RenameCancelListener(this));
		
		// Uses pathByteLength as createFolder last set it; if createFolder never ran on this
		// helper, the value is 0 and the cap is 40 bytes.
		int maxByteLen = 1024 - pathByteLength;
		if(maxByteLen <= 0) {
			loadingDialog.dismiss();
			Toast.makeText(context, R.string.create_folder_path_over_length, Toast.LENGTH_SHORT).show();
			return;
		}
		editText.setMaxByteLength(maxByteLen > 40 ? 40 : maxByteLen);
		
		editText.setHint(null);
		editText.setText(temp);
		editText.setEditTextWatcher(new RenameTextWatcher(this, rightBtn));
		editText.requestFocus();
		Selection.selectAll(editText.getText());
	}
	
	final boolean isValidName(String text) {
		// A leading dot is rejected before the pattern runs, so ".hidden" fails.
		if (text != null && text.startsWith(".")) {
			return false;
		}
		Matcher matcher = validNamePattern.matcher(text);
		return matcher.matches();
	}
	
	final void showErrorDialog(String messageText, int titleResId) {
		if (isErrorShown) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getText(titleResId))
				.setMessage(messageText)
				.setPositiveButton(
						context.getResources().getText(R.string.ok),
						new AlertDismissListener(this))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isErrorShown = false;
					}
				})
				.setOnKeyListener(new BackKeyListener(this)).show();
		// Set after show so the guard above blocks a second dialog until the flag is cleared.
		isErrorShown = true;
	}
	
	public void dismissDialog() {
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Nulling the field makes the next createFolder or rename build a fresh dialog.
			loadingDialog = null;
		}
	}

}
