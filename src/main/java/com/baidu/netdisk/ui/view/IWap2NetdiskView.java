/*
 * View contract for showing a Wap2NetdiskInfo result and for closing the screen.
 */
package com.baidu.netdisk.ui.view;

import com.baidu.netdisk.ui.presenter.Wap2NetdiskInfo;

/**
 * 用于显示移动端分享给用户数据的view<br/>
 * 由{@link #showData(Wap2NetdiskInfo)}方法显示
 */
public interface IWap2NetdiskView extends IView {

    public void showData(Wap2NetdiskInfo info);

    public void closeView();
}
