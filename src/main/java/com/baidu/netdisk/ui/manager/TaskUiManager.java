package com.baidu.netdisk.ui.manager;

import com.baidu.netdisk.util.HandlerBroadcaster;

/**
 * Asks the screens that show transfer tasks (the transfer list, the notifications) to redraw
 * them, through the messages they listen to on {@link HandlerBroadcaster}: 102 for the upload
 * list and 103 for the download list.
 */
public class TaskUiManager {

    private static final int MSG_UPLOAD_LIST_CHANGED = 102;

    private static final int MSG_DOWNLOAD_LIST_CHANGED = 103;

    private static TaskUiManager sInstance;

    private TaskUiManager() {
    }

    public static synchronized TaskUiManager getInstance() {
        if (sInstance == null) {
            sInstance = new TaskUiManager();
        }
        return sInstance;
    }

    /**
     * Both lists are redrawn; -1 means no particular task.
     */
    public void refresh() {
        HandlerBroadcaster.broadcast(MSG_UPLOAD_LIST_CHANGED, -1, -1);
        HandlerBroadcaster.broadcast(MSG_DOWNLOAD_LIST_CHANGED, -1, -1);
    }
}
