package com.baidu.netdisk.ui.view;

import java.util.ArrayList;

/**
 * Screen that saves files shared with the user into the user's netdisk ("copy by user"): it shows
 * the target folder, the progress of the copy and its outcome.
 */
public interface ICopyByUserView extends IView {

    /** Shows the folder the files will be saved into. */
    void showCurrentTargetPath(String targetPath);

    /** Shows that the copy is running. */
    void showLoading();

    /**
     * Shows the copy's success.
     *
     * @param paths the saved files' paths in the netdisk
     * @param isExist true when the files were already there
     */
    void showSuccess(ArrayList<String> paths, boolean isExist);
}
