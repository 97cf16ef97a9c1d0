package com.baidu.netdisk.task.loadProcess.listener;

import android.util.SparseArray;

import com.baidu.netdisk.util.openfile.ImagePreviewBean;

/**
 *  下载处理 监听类
 */
public class SparseEntryListener extends BaseLoadFileListener {

    /**
     * Each added task's id becomes a key for the preview entry; a repeated id overwrites with the
     * same entry.
     */
    private SparseArray<ImagePreviewBean> entries;
    private ImagePreviewBean entry;

    public SparseEntryListener(SparseArray<ImagePreviewBean>
                                       entries, ImagePreviewBean entry) {
        this.entries = entries;
        this.entry = entry;
    }

    @Override
    public void onTaskReady(int taskId) {
        entries.put(taskId, entry);
    }
}
