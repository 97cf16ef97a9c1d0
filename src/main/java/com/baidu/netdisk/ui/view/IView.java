package com.baidu.netdisk.ui.view;

import android.content.Context;
import android.os.Bundle;

/**
 * What a presenter may ask of its screen (an activity or a fragment): show progress, errors and
 * successes, go to another screen, and tell whether it is going away.
 */
public interface IView {

    /** Shows a progress indicator with the text of the given string resource. */
    void startProgress(int stringId);

    /** Hides the progress indicator started with the same string resource. */
    void stopProgress(int stringId);

    void showError(String message);

    /** Shows the error text of the given string resource. */
    void showError(int stringId);

    /** Shows the success text of the given string resource. */
    void showSuccess(int stringId);

    void showSuccess(String message);

    /** Starts the screen of the given class with the extras, for a result. */
    void navigateForResult(Class<?> target, Bundle extras, int requestCode);

    /** @return the application context, or null when the screen is detached */
    Context getContext();

    /** @return whether the screen is finishing or being removed */
    boolean isDestroying();
}
