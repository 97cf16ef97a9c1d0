package com.baidu.netdisk.ui.view;

/**
 * 文件信息界面
 */
public interface ICopyFileInfoView extends IView {

    /**
     * 显示文件名称
     */
    void showFileName(String fileName);

    /**
     * 显示文件大小
     */
    void showFileSize(String fileSize);
}
