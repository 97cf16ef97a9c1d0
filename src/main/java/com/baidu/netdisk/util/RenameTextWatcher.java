/*
 * Enables the rename confirm button only for a non-empty name of at most 40 whose total with
 * helper.pathByteLength stays within 1024; the two over-limit cases also show an error dialog.
 */
package com.baidu.netdisk.util;

import android.widget.Button;

import com.baidu.netdisk.ui.widget.LengthLimitedEditText;
import com.baidu.netdisk_ss.R;

class RenameTextWatcher implements LengthLimitedEditText.EditTextWatcher {
    RenameTextWatcher(CreateFolderHelper helper, Button button) {
        this.helper = helper;
        this.button = button;
    }

    @Override
    public void onLengthChanged(int newLength) {
        if(newLength <= 40) {
            if(helper.pathByteLength + newLength > 1024) {
                button.setEnabled(false);
                helper.showErrorDialog(helper.context.getResources().getText(R.string.create_folder_path_over_length)
                        .toString(), R.string.rename_failed_title);
            } else if(helper.pathByteLength + newLength == 0) {
                button.setEnabled(false);
            } else if(newLength == 0) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
        } else {
            button.setEnabled(false);
            helper.showErrorDialog(helper.context.getResources().getText(R.string.create_folder_over_length)
                    .toString(), R.string.rename_failed_title);
        }
    }

    final CreateFolderHelper helper;
    final Button button;
}
