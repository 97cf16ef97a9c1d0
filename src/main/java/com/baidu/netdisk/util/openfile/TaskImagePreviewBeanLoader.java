package com.baidu.netdisk.util.openfile;

import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.TransferTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Previews of the transfer list: the images among its finished tasks, shown from their local
 * files. The preview opens at the task the user tapped.
 */
public class TaskImagePreviewBeanLoader extends BaseImagePreviewBeanLoader {

    private final List<TransferTask> tasks;

    /**
     * @param finishedTasks the finished tasks of one list, in display order
     * @param position the index in finishedTasks of the tapped task
     */
    public TaskImagePreviewBeanLoader(List<TransferTask> finishedTasks, int position) {
        super(TYPE_TASK, position);
        this.tasks = finishedTasks == null ? new ArrayList<TransferTask>()
                : new ArrayList<TransferTask>(finishedTasks);
    }

    @Override
    protected int loadPreviewBeans(List<ImagePreviewBean> beans) {
        int start = 0;
        for (int i = 0; i < tasks.size(); i++) {
            final TransferTask task = tasks.get(i);
            if (task == null || !task.isImageFile()) {
                continue;
            }
            final File file = task.getLocalFile();
            if (!file.exists()) {
                continue;
            }
            if (i <= position) {
                // The tapped task is the last image at or before its position.
                start = beans.size();
            }
            beans.add(new ImagePreviewBean(file, toCloudFile(task, file)));
        }
        return start;
    }

    /**
     * The task's file in the netdisk: the remote path of an upload, or of a download when it is a
     * server path rather than a link.
     */
    private static CloudFile toCloudFile(TransferTask task, File file) {
        final String remotePath = task.remotePath;
        if (remotePath == null || remotePath.length() == 0 || remotePath.startsWith("http")) {
            return null;
        }
        return new CloudFile(remotePath, false, file.length());
    }
}
