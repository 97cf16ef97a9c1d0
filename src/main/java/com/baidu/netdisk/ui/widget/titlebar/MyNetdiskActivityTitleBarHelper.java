/*
 * Facade that builds a BaseTitleBar for an activity and exposes a small public set of its
 * protected operations: choosing a mode, setting labels and the listener, and driving the spinner.
 * The title bar inflates its views as soon as this helper is constructed.
 */
package com.baidu.netdisk.ui.widget.titlebar;

import android.app.Activity;
import android.view.View;

/**
 * 用于全局统一的顶部导航栏的Helper类
 * 
 * 
 */
public class MyNetdiskActivityTitleBarHelper {

    /**
     * 两种顶部导航的样式
     */
    public interface ITitleBarMode {
    }
    
    private BaseTitleBar titleBar;

    /**
     * Construct this only after the activity's content view is set, because BaseTitleBar inflates
     * the title stub right away.
     */
    public MyNetdiskActivityTitleBarHelper(Activity ctx) {
        titleBar = new BaseTitleBar(ctx);
    }

    /**
     * Mode 0 shows the back button and hides the left button. Mode 1 does the reverse. Any other
     * value leaves both visibilities as they were.
     */
    public void setTitleMode(int mode) {
        if (mode == 0) {
            // 去掉左边的按钮，增加返回按钮
            titleBar.setLeftLayoutVisible(false);
            titleBar.setBackLayoutVisible(true);
        } else if (mode == 1) {
            // 显示左边的按钮，去掉返回按钮
            titleBar.setLeftLayoutVisible(true);
            titleBar.setBackLayoutVisible(false);
        }
    }

    public void setTitleBarClickListener(ITitleBarClickListener listener) {
        titleBar.setTopTitleBarClickListener(listener);
    }

    public void setRightLabel(String title) {
        titleBar.setRightLabel(title);
    }

    public void setLeftLabel(String title) {
        titleBar.setLeftLabel(title);
    }

    public void setCenterLabel(String title) {
        titleBar.setCenterLabel(title);
    }

    public View getSpinnerView() {
        return titleBar.getSpinnerView();
    }

    /**
     * Only changes the arrow picture. Showing or hiding the drop-down itself is left to the
     * caller.
     */
    public void setSpinnerExpanded(boolean expanded) {
        titleBar.setSpinnerViewExpanded(expanded);
    }

}
