/*
 * Builds a horizontal row in this order: the icon, the name stretched over the free width, a small
 * spinner, an error mark and the on/off state text. Three flags record what is shown and the
 * getters read only those flags, never the views. The running state and the error mark exclude
 * each other: setIsRunning(true) clears the error and setRunningError ends the run. A new item
 * always starts switched off.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

/**
 * One plugin entry of the toolbox's plugin page (album backup, video player): the plugin's icon
 * and name from the layout's android:src and android:text, whether the plugin is switched on, and
 * while it works a spinning indicator, or an error mark when its last run failed.
 */
public class PluginsItemView extends LinearLayout {

    /**
     * The order of this array sets the indexes read in the constructor: 0 is the src drawable and
     * 1 is the text.
     */
    private static final int[] ATTRS = {
            android.R.attr.src,
            android.R.attr.text
    };

    private final ImageView mIcon;
    private final TextView mName;
    private final TextView mState;
    private final ProgressBar mRunning;
    private final ImageView mError;

    /**
     * These mirror the state text, the spinner and the error mark, so the views are never asked
     * for their state.
     */
    private boolean mActive;
    private boolean mIsRunning;
    private boolean mHasError;

    public PluginsItemView(Context context) {
        this(context, null);
    }

    public PluginsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The 8 dp value serves as the outer padding and as the gap on both sides of the name.
        int padding = dip(context, 8);
        setPadding(padding, padding, padding, padding);

        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(dip(context, 40), dip(context, 40)));

        mName = new TextView(context);
        mName.setPadding(padding, 0, padding, 0);
        // A width of 0 with weight 1 gives the name all the width left over, which pushes the
        // spinner, the error mark and the state text to the right edge.
        addView(mName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // This is an indeterminate small spinner, hidden until setIsRunning(true).
        mRunning = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mRunning.setIndeterminate(true);
        mRunning.setVisibility(View.GONE);
        addView(mRunning, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mError = new ImageView(context);
        mError.setImageResource(android.R.drawable.stat_notify_error);
        mError.setVisibility(View.GONE);
        addView(mError, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mState = new TextView(context);
        mState.setPadding(padding, 0, 0, 0);
        addView(mState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // attrs is null when the one-argument constructor is used; the name and icon then come
        // only from setName and setIcon.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence name = a.getText(1);
            Drawable icon = a.getDrawable(0);
            // Both values are read before recycle, because the TypedArray must not be used after
            // it.
            a.recycle();
            if (name != null) {
                mName.setText(name);
            }
            if (icon != null) {
                mIcon.setImageDrawable(icon);
            }
        }
        // This shows the sync_off text and a half-transparent icon until setActive(true).
        setActive(false);
    }

    /**
     * The value is multiplied by the screen density and truncated, so 40 dp at density 1.33 gives
     * 53.2, which becomes 53 px.
     */
    private static int dip(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setName(CharSequence name) {
        mName.setText(name);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    /**
     * Shows whether the plugin is switched on.
     */
    public void setActive(boolean active) {
        mActive = active;
        mState.setText(active ? R.string.sync_on : R.string.sync_off);
        // At 0.5 alpha the icon looks dimmed while the plugin is off.
        mIcon.setAlpha(active ? 1f : 0.5f);
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Starts or stops the running indicator. Starting clears an earlier error mark.
     */
    public void setIsRunning(boolean running) {
        mIsRunning = running;
        // Only a start clears the error; setIsRunning(false) leaves any error mark as it was.
        if (running) {
            mHasError = false;
            mError.setVisibility(View.GONE);
        }
        mRunning.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Ends the run with the error mark shown.
     */
    public void setRunningError() {
        // hasRunningError stays true from here until the next setIsRunning(true).
        mIsRunning = false;
        mHasError = true;
        mRunning.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
    }

    public boolean hasRunningError() {
        return mHasError;
    }
}
