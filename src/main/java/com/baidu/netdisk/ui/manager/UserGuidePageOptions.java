package com.baidu.netdisk.ui.manager;

import android.view.View.OnClickListener;

/**
 * What one guide page (UserGuidePageViewWithCheckBox) shows: its image, and optionally a check
 * box, a middle button, a bottom button and a close button, each with its text and click
 * listener. Parts without text are not shown; the close button shows once it has a listener.
 * Built with the chained setters, e.g.
 * {@code new UserGuidePageOptions().setImageRes(id).setBottomBtn(textId, listener)}.
 */
public class UserGuidePageOptions {

    /** Keeps the check box's state when the page is left. */
    public interface CheckStateSaver {
        void saveCheckedState(boolean checked);
    }

    private int imageRes;

    private int checkBoxText;
    private boolean checked;
    private OnClickListener checkBoxClickListener;
    private CheckStateSaver checkStateSaver;

    private int middleBtnText;
    private OnClickListener middleBtnClickListener;

    private int bottomBtnText;
    private OnClickListener bottomBtnClickListener;

    private OnClickListener closeBtnClickListener;

    public int getImageRes() {
        return imageRes;
    }

    public UserGuidePageOptions setImageRes(int resId) {
        imageRes = resId;
        return this;
    }

    /**
     * Shows the check box with text textRes, first checked or not, saving its state through
     * saver (may be null) when the page is left.
     */
    public UserGuidePageOptions setCheckBox(int textRes, boolean isChecked, CheckStateSaver saver) {
        checkBoxText = textRes;
        checked = isChecked;
        checkStateSaver = saver;
        return this;
    }

    public UserGuidePageOptions setCheckBoxClickListener(OnClickListener listener) {
        checkBoxClickListener = listener;
        return this;
    }

    public boolean hasCheckBox() {
        return checkBoxText != 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getCheckBoxText() {
        return checkBoxText;
    }

    public boolean hasCheckBoxClickListener() {
        return checkBoxClickListener != null;
    }

    public OnClickListener getCheckBoxClickListener() {
        return checkBoxClickListener;
    }

    public CheckStateSaver getCheckStateSaver() {
        return checkStateSaver;
    }

    public UserGuidePageOptions setMiddleBtn(int textRes, OnClickListener listener) {
        middleBtnText = textRes;
        middleBtnClickListener = listener;
        return this;
    }

    public boolean hasMiddleBtn() {
        return middleBtnText != 0;
    }

    public int getMiddleBtnText() {
        return middleBtnText;
    }

    public boolean hasMiddleBtnClickListener() {
        return middleBtnClickListener != null;
    }

    public OnClickListener getMiddleBtnClickListener() {
        return middleBtnClickListener;
    }

    public UserGuidePageOptions setBottomBtn(int textRes, OnClickListener listener) {
        bottomBtnText = textRes;
        bottomBtnClickListener = listener;
        return this;
    }

    public boolean hasBottomBtn() {
        return bottomBtnText != 0;
    }

    public int getBottomBtnText() {
        return bottomBtnText;
    }

    public boolean hasBottomBtnClickListener() {
        return bottomBtnClickListener != null;
    }

    public OnClickListener getBottomBtnClickListener() {
        return bottomBtnClickListener;
    }

    public UserGuidePageOptions setCloseBtn(OnClickListener listener) {
        closeBtnClickListener = listener;
        return this;
    }

    public boolean hasCloseBtn() {
        return closeBtnClickListener != null;
    }

    public OnClickListener getCloseBtnClickListener() {
        return closeBtnClickListener;
    }
}
