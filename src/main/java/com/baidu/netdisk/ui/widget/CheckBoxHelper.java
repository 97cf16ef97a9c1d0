package com.baidu.netdisk.ui.widget;

/**
 * Supplies the checked state a guide page's check box starts with
 * (see {@link UserGuidePageViewWithCheckBox#initCheckBox}).
 */
public interface CheckBoxHelper {

    /** Whether the check box should show as checked. */
    boolean isChecked();
}
