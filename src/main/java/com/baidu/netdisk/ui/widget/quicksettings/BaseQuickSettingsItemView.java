package com.baidu.netdisk.ui.widget.quicksettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * One option of the quick settings (user guide) screen. Each constructor builds the item's views
 * through {@link #init(Context)}; the item holds a checked state and, when the user leaves the
 * screen, stores the choice through {@link #set()}.
 */
public abstract class BaseQuickSettingsItemView extends LinearLayout implements Checkable {

    public BaseQuickSettingsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        init(context);
    }

    public BaseQuickSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        init(context);
    }

    public BaseQuickSettingsItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init(context);
    }

    /**
     * Builds the item's views inside this layout.
     */
    protected abstract void init(Context context);

    /**
     * Stores the user's choice of this option.
     */
    public abstract void set();
}
