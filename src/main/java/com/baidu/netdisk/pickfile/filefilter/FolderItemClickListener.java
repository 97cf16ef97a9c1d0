package com.baidu.netdisk.pickfile.filefilter;

import android.view.View;

/**
 * Told when an entry of a {@link FolderPathLayout} (a folder of the current path) was tapped.
 */
public interface FolderItemClickListener {

    /**
     * @param folderItem the tapped entry
     * @param path the path of that folder, from the root ("/") to it
     */
    void onFolderItemClicked(View folderItem, String path);
}
