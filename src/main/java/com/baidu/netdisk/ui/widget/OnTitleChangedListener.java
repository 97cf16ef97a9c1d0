/*
 * One-method callback interface that hands its implementer a single string.
 */
package com.baidu.netdisk.ui.widget;

public interface OnTitleChangedListener {
    public void onTitleChanged(String str);
}
