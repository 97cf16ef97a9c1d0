/*
 * Callbacks that a title bar invokes when its left, back or right area is tapped.
 */
package com.baidu.netdisk.ui.widget.titlebar;

/**
 * 顶部栏点击事件处理接口
 * 
 * 
 */
public interface ITitleBarClickListener {
    
    void onLeftButtonClicked();
    
    void onBackButtonClicked();
    
    void onRightButtonClicked();
    
}
