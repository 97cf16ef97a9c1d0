package com.baidu.netdisk.ui.manager;

/**
 * Told which button of a two-button dialog was pressed. The dialogs and the listeners of the app
 * name the two callbacks in several ways; every name of one button leads, through the default
 * methods below, to the one a listener overrides:
 * <ul>
 * <li>positive (OK) button: onOkClick, onReject, onConfirm, onOkBtnClick, onPositiveClick</li>
 * <li>negative (cancel) button: onCancelClick, onAccept, onCancel, onCancelBtnClick,
 * onNegativeClick</li>
 * </ul>
 * A dialog calls the first name of its button (FlowAlertDialog calls onOkClick/onCancelClick,
 * DialogBuilder onReject/onAccept); a listener overrides one name of each button. A listener that
 * overrides none ignores that button.
 */
public interface DialogCtrListener {

    // ------------------------------------------------------------------ positive button

    /** The positive button was pressed. */
    default void onOkClick() {
        onReject();
    }

    /** The positive button was pressed (in the wifi-only dialog: reject the mobile network). */
    default void onReject() {
        onConfirm();
    }

    /** The positive button was pressed. */
    default void onConfirm() {
        onOkBtnClick();
    }

    /** The positive button was pressed. */
    default void onOkBtnClick() {
        onPositiveClick();
    }

    /** The positive button was pressed. */
    default void onPositiveClick() {
    }

    // ------------------------------------------------------------------ negative button

    /** The negative button was pressed. */
    default void onCancelClick() {
        onAccept();
    }

    /** The negative button was pressed (in the wifi-only dialog: go on with the mobile network). */
    default void onAccept() {
        onCancel();
    }

    /** The negative button was pressed. */
    default void onCancel() {
        onCancelBtnClick();
    }

    /** The negative button was pressed. */
    default void onCancelBtnClick() {
        onNegativeClick();
    }

    /** The negative button was pressed. */
    default void onNegativeClick() {
    }
}
