/*
 * Base for title bars whose findViewById searches mActivity. Subclasses must set it before
 * initView runs.
 */
package com.baidu.netdisk.ui.widget.titlebar;

import android.app.Activity;
import android.view.View;

public abstract class AbstractTitleBar {

    private static final String TAG = "AbstractTitleBar";

    protected Activity mActivity;

    View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    abstract void initView();

}
