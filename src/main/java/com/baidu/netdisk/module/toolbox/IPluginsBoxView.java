package com.baidu.netdisk.module.toolbox;

import com.baidu.netdisk.ui.view.IView;

/*
 * 插件界面接口
 */
public interface IPluginsBoxView extends IView{
    /*
     * 设置个人信息备份状态为运行中
     */
    void setPimIsRunning();

    /*
     * 设置个人信息备份状态为未运行
     */
    void setPimRunningEnd();

    /*
     * 设置短信备份状态为运行中
     */
    void setSMSIsRunning();

    /*
     * 设置短信备份状态为未运行
     */
    void setSMSRunningEnd();

    /*
     * 设置相册备份状态为运行中
     */
    void setAlbumBackIsRunning();

    /*
     * 设置相册备份状态为未运行
     */
    void setAlbumBackRunningEnd();

}
