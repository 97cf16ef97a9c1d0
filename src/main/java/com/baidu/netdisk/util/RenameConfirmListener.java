/*
 * Confirm handler for the rename dialog. It checks the typed base name against the 1024-byte path
 * limit and helper.isValidName. If the network check then passes, it switches helper.loadingDialog
 * to loading mode and calls FileSystemServiceHelper.renameFile on helper.folderPath with the new
 * name and renameExtra, reporting to helper.secondaryReceiver.
 */
package com.baidu.netdisk.util;

import android.view.View;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.widget.LengthLimitedEditText;
import com.baidu.netdisk_ss.R;

import java.io.UnsupportedEncodingException;

class RenameConfirmListener implements android.view.View.OnClickListener {
    RenameConfirmListener(CreateFolderHelper helper, LengthLimitedEditText editText, String renameExtra) {
        this.helper = helper;
        this.editText = editText;
        this.renameExtra = renameExtra;
    }

    @Override
    public void onClick(View v) {
        String renameTo = editText.getText().toString();
        // Unlike create-folder, the byte check runs only for non-empty input, and it counts spaces
        // because trimming happens afterwards.
        if(!renameTo.equalsIgnoreCase("")) {
            int lengthInBytes = 0;
            try {
                lengthInBytes = renameTo.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                NetdiskLog.warn("CreateFolderHelper", "", e);
            }
            if(helper.pathByteLength + lengthInBytes > 1024) {
                helper.showErrorDialog(helper.context.getResources().getText(R.string.create_folder_path_over_length)
                        .toString(), R.string.rename_failed_title);
                return;
            }
        }
        renameTo = renameTo.trim();
        if(!helper.isValidName(renameTo)) {
            helper.showErrorDialog(helper.context.getResources().getText(R.string.create_folder_not_valid)
                    .toString(), R.string.rename_failed_title);
            return;
        }
        ConnectivityChecker checker = new ConnectivityChecker(helper.context);
        if(checker.checkNetworkAndPrompt()) {
            helper.loadingDialog.switch2LoadingMode();
            // The extension of helper.currentName is added after validation, so the user edits,
            // and the checks see, only the base name, while the original extension is kept.
            renameTo += PathUtils.getExtension(helper.currentName);
            FileSystemServiceHelper.renameFile(helper.context.getApplicationContext(), helper.secondaryReceiver, helper.folderPath,
                    renameTo, renameExtra);
        }
    }

    final CreateFolderHelper helper;
    final LengthLimitedEditText editText;
    final String renameExtra;
}
