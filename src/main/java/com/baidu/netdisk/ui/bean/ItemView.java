package com.baidu.netdisk.ui.bean;

import android.view.View;

/**
 * ViewPager的item抽象
 *
 */
public interface ItemView
{

    /**
     * 创建ViewPager的视图
     */
    public View createView();

}
