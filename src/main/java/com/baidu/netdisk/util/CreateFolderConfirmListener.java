/*
 * Confirm handler for the create-folder dialog. It takes the typed name, or a default one when the
 * field is empty, and checks it with helper.isValidName. It then joins the name to
 * helper.folderPath and, if the network check passes, switches helper.loadingDialog to loading
 * mode and asks FileSystemServiceHelper.createDirectory2 to create the folder, with
 * helper.createFolderReceiver getting the result.
 */
package com.baidu.netdisk.util;

import android.view.View;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.widget.LengthLimitedEditText;
import com.baidu.netdisk_ss.R;

import java.io.UnsupportedEncodingException;

class CreateFolderConfirmListener implements View.OnClickListener {
    final LengthLimitedEditText editText;

    CreateFolderConfirmListener(CreateFolderHelper helper, LengthLimitedEditText editText) {
        this.helper = helper;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        helper.currentName = editText.getText().toString();
        // The 1024-byte path limit is checked here only for the default name; UTF-8 is used
        // because characters outside ASCII take two to four bytes each.
        if(helper.currentName.equalsIgnoreCase("")) {
            helper.currentName = helper.context.getResources().getString(
                R.string.new_folder);
            int lengthInBytes = 0;
            try {
                lengthInBytes = helper.currentName.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                NetdiskLog.warn("CreateFolderHelper", "", e);
            }
            if(helper.pathByteLength + lengthInBytes > 1024) {
                helper.showErrorDialog(helper.context.getResources().getText(R.string.create_folder_path_over_length)
                        .toString(), R.string.create_folder);
                return;
            }
        }
        // Trimming comes after the default step, so a name of only spaces is not replaced by the
        // default; it reaches isValidName as an empty string.
        helper.currentName = helper.currentName.trim();
        if(!helper.isValidName(helper.currentName)) {
            helper.showErrorDialog(helper.context.getResources().getText(R.string.create_folder_not_valid)
                    .toString(), R.string.create_folder);
            return;
        }
        String currentPath = helper.folderPath;
        String directory = helper.folderPath;
        NetdiskLog.debug("CreateFolderHelper", "directory=" + directory);
        // For example a folderPath of /docs with the name a gives /docs/a, while directory keeps
        // the parent exactly as given.
        if(!currentPath.endsWith("/")) {
            currentPath += "/";
        }
        currentPath += helper.currentName;
        helper.closeKeyBoard(editText);
        ConnectivityChecker checker = new ConnectivityChecker(helper.context);
        if(checker.checkNetworkAndPrompt()) {
            // Requires helper.loadingDialog to still be set; the cancel listener clears it.
            helper.loadingDialog.switch2LoadingMode();
            FileSystemServiceHelper.createDirectory2(helper.context, helper.createFolderReceiver,
                    currentPath, false, directory);
        }
    }

    final CreateFolderHelper helper;
}
