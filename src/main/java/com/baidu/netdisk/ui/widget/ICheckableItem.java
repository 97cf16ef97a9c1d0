package com.baidu.netdisk.ui.widget;

import android.widget.Checkable;

/**
 * A list or grid item that shows a checked state, and that learns the choice mode of its list so
 * it can drop the state when the list leaves multiple choice.
 */
public interface ICheckableItem extends Checkable {

    /**
     * @param choiceMode one of the AbsListView CHOICE_MODE_* values
     */
    void setChoiceMode(int choiceMode);
}
