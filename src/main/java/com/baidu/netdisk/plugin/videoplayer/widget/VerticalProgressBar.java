/*
 * Holds progress, secondary progress and max under the object's lock and clamps every update to
 * 0..max. Each value becomes a drawable level from 0 to 10000, so the bottom-anchored clip layers
 * show that share of their height. Every change flows through setProgress, setSecondaryProgress or
 * setMax into refreshProgress and then doRefreshProgress. That last step runs at once on the
 * thread that built the view, or is posted there otherwise. The constructor reads the layout
 * attributes, wraps the progress drawable, then applies the size limits and range; onSizeChanged,
 * onMeasure and onDraw size and paint the current drawable inside the padding.
 */
package com.baidu.netdisk.plugin.videoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A determinate progress bar that fills from the bottom up. Progress and secondary progress run
 * from 0 to {@link #getMax()}; the levels of the progress drawable (a layer list with the
 * android.R.id.progress and secondaryProgress layers, or a single drawable) are set so that a full
 * bar reaches the top. Progress changes made off the UI thread are posted to it.
 */
public class VerticalProgressBar extends View {

    /**
     * The top drawable level: progress / max is multiplied by it, so progress 30 of max 100 gives
     * level 3000 and the clip layer shows its bottom 30%.
     */
    private static final int MAX_LEVEL = 10000;

    /** android attributes read from the layout: drawable, range and size limits. */
    private static final int[] ATTRS = {
            android.R.attr.maxWidth,
            android.R.attr.maxHeight,
            android.R.attr.max,
            android.R.attr.progress,
            android.R.attr.secondaryProgress,
            android.R.attr.progressDrawable,
            android.R.attr.minWidth,
            android.R.attr.minHeight
    };

    /**
     * Size limits that onMeasure clamps the drawable's intrinsic size to; defaults come from
     * initProgressBar and layout attributes override them.
     */
    int mMinWidth;
    int mMaxWidth;
    int mMinHeight;
    int mMaxHeight;

    private int mProgress;
    private int mSecondaryProgress;
    private int mMax;

    private Drawable mProgressDrawable;
    /**
     * The drawable that is drawn, measured and given levels; setProgressDrawable always sets it to
     * the same drawable as mProgressDrawable.
     */
    private Drawable mCurrentDrawable;

    /** Cached refresh runnable, reused by {@link #refreshProgress(int, int, boolean)}. */
    ProgressRefreshRunnable mRefreshProgressRunnable;

    /**
     * Id of the thread that constructed the view; refreshProgress treats only that thread as the
     * UI thread.
     */
    private final long mUiThreadId;

    /**
     * True only while onDraw draws the drawable, so postInvalidate calls made during that draw are
     * dropped.
     */
    private boolean mInDrawing;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Captured before initProgressBar and the setters run, since refreshProgress compares
        // against it.
        mUiThreadId = Thread.currentThread().getId();
        initProgressBar();

        // The attributes are read through the sorted array, so every lookup goes through indexOf
        // to map an attribute id to its position there.
        TypedArray a = context.obtainStyledAttributes(attrs, sortedAttrs(), defStyle, 0);
        Drawable drawable = a.getDrawable(indexOf(android.R.attr.progressDrawable));
        if (drawable != null) {
            // The top-level call passes clip false, so only the progress and secondaryProgress
            // layers of a layer list are clipped; a single drawable is used unwrapped.
            setProgressDrawable(tileify(drawable, false));
        }
        mMinWidth = a.getDimensionPixelSize(indexOf(android.R.attr.minWidth), mMinWidth);
        mMaxWidth = a.getDimensionPixelSize(indexOf(android.R.attr.maxWidth), mMaxWidth);
        mMinHeight = a.getDimensionPixelSize(indexOf(android.R.attr.minHeight), mMinHeight);
        mMaxHeight = a.getDimensionPixelSize(indexOf(android.R.attr.maxHeight), mMaxHeight);
        // Max is set before progress so the layout's progress is clamped against the layout's max
        // rather than the default 100; with max 1000 and progress 500 the other order would end at
        // 100.
        setMax(a.getInt(indexOf(android.R.attr.max), mMax));
        setProgress(a.getInt(indexOf(android.R.attr.progress), mProgress));
        setSecondaryProgress(a.getInt(indexOf(android.R.attr.secondaryProgress), mSecondaryProgress));
        a.recycle();
    }

    /** obtainStyledAttributes needs the attribute ids in ascending order. */
    private static int[] sortedAttrs() {
        int[] sorted = ATTRS.clone();
        java.util.Arrays.sort(sorted);
        return sorted;
    }

    private static int indexOf(int attr) {
        int[] sorted = sortedAttrs();
        // Linear search over a fresh sorted copy; returns -1 when the attribute is not in ATTRS.
        for (int i = 0; i < sorted.length; i++) {
            if (sorted[i] == attr) {
                return i;
            }
        }
        return -1;
    }

    private void initProgressBar() {
        // Defaults before the attributes are read: range 0..100 at 0, width 24..48 px, height from
        // 24 px with no upper limit.
        mMax = 100;
        mProgress = 0;
        mSecondaryProgress = 0;
        mMinWidth = 24;
        mMaxWidth = 48;
        mMinHeight = 24;
        mMaxHeight = Integer.MAX_VALUE;
    }

    /**
     * Wraps the progress layers in ClipDrawables that clip vertically from the bottom, so a level
     * shows that share of the layer's height.
     */
    private Drawable tileify(Drawable drawable, boolean clip) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) drawable;
            final int n = background.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[n];
            for (int i = 0; i < n; i++) {
                // Each layer is processed recursively; only the progress and secondaryProgress
                // layers are clipped, and other layers such as a background stay whole.
                int id = background.getId(i);
                outDrawables[i] = tileify(background.getDrawable(i),
                        id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }
            LayerDrawable newBg = new LayerDrawable(outDrawables);
            for (int i = 0; i < n; i++) {
                // Ids are copied to the new layer list so findDrawableByLayerId in
                // doRefreshProgress still finds the clipped layers.
                newBg.setId(i, background.getId(i));
            }
            return newBg;
        } else if (drawable instanceof StateListDrawable) {
            // Returned as it is, so a state list is never clipped.
            return drawable;
        }
        return clip ? new ClipDrawable(drawable, Gravity.BOTTOM, ClipDrawable.VERTICAL) : drawable;
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    public void setProgressDrawable(Drawable d) {
        // The old drawable is unhooked so it no longer invalidates this view.
        if (mProgressDrawable != null && mProgressDrawable != d) {
            mProgressDrawable.setCallback(null);
        }
        if (d != null) {
            d.setCallback(this);
            int drawableHeight = d.getMinimumHeight();
            // Raises the height cap to the drawable's minimum height so onMeasure never caps the
            // drawable below it.
            if (mMaxHeight < drawableHeight) {
                mMaxHeight = drawableHeight;
                requestLayout();
            }
        }
        mProgressDrawable = d;
        mCurrentDrawable = d;
        if (d != null) {
            // Before the first layout width and height are 0, so these bounds are empty until
            // onSizeChanged sets the real ones.
            d.setBounds(0, 0, getWidth() - getPaddingRight() - getPaddingLeft(),
                    getHeight() - getPaddingBottom() - getPaddingTop());
        }
        // Applies the stored progress values to the new drawable's levels.
        refreshProgress(mProgress, mSecondaryProgress, false);
        postInvalidate();
    }

    /**
     * @return the drawable currently drawn
     */
    Drawable getCurrentDrawable() {
        return mCurrentDrawable;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidation callbacks from the progress drawable reach this view.
        return who == mProgressDrawable || super.verifyDrawable(who);
    }

    @Override
    public void postInvalidate() {
        if (!mInDrawing) {
            super.postInvalidate();
        }
    }

    /**
     * Applies progress values to the drawable layers, then lets subclasses react through
     * {@link #onProgressRefresh(float, boolean)} for the main progress.
     */
    synchronized void doRefreshProgress(int progress, int secondaryProgress, boolean fromUser) {
        // With max 0 the scale is 0 instead of a division by zero.
        float scale = mMax > 0 ? (float) progress / (float) mMax : 0;
        final Drawable d = mCurrentDrawable;
        if (d != null) {
            Drawable progressDrawable = null;
            // In a layer list the secondary layer gets its own level; the main level goes to the
            // progress layer, or to the whole drawable when that layer is absent.
            if (d instanceof LayerDrawable) {
                progressDrawable = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
                Drawable secondary = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.secondaryProgress);
                if (secondary != null) {
                    float secondaryScale = mMax > 0 ? (float) secondaryProgress / (float) mMax : 0;
                    secondary.setLevel((int) (secondaryScale * MAX_LEVEL));
                }
            }
            final int level = (int) (scale * MAX_LEVEL);
            (progressDrawable != null ? progressDrawable : d).setLevel(level);
        } else {
            // With no drawable there is nothing to level, so only a redraw is requested.
            invalidate();
        }
        onProgressRefresh(scale, fromUser);
    }

    /**
     * Called after each progress change with progress / max.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
    }

    private synchronized void refreshProgress(int progress, int secondaryProgress, boolean fromUser) {
        // On the constructing thread the values are applied at once; from any other thread a
        // runnable carrying them is posted to the view.
        if (mUiThreadId == Thread.currentThread().getId()) {
            doRefreshProgress(progress, secondaryProgress, fromUser);
        } else {
            ProgressRefreshRunnable r;
            if (mRefreshProgressRunnable != null) {
                // Use cached RefreshProgressRunnable if available
                r = mRefreshProgressRunnable;
                // Uncache it
                mRefreshProgressRunnable = null;
                r.updateArguments(progress, secondaryProgress, fromUser);
            } else {
                r = new ProgressRefreshRunnable(this, progress, secondaryProgress, fromUser);
            }
            post(r);
        }
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Sets the progress, clamped to 0..max.
     */
    synchronized void setProgress(int progress, boolean fromUser) {
        // With max 100, -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        // An unchanged value skips the refresh, so repeating the same progress costs nothing.
        if (progress != mProgress) {
            mProgress = progress;
            refreshProgress(mProgress, mSecondaryProgress, fromUser);
        }
    }

    /**
     * Sets the secondary progress (e.g. buffered part), clamped to 0..max.
     */
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        if (secondaryProgress < 0) {
            secondaryProgress = 0;
        }
        if (secondaryProgress > mMax) {
            secondaryProgress = mMax;
        }
        if (secondaryProgress != mSecondaryProgress) {
            mSecondaryProgress = secondaryProgress;
            refreshProgress(mProgress, mSecondaryProgress, false);
        }
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized int getSecondaryProgress() {
        return mSecondaryProgress;
    }

    public synchronized int getMax() {
        return mMax;
    }

    /**
     * Sets the upper limit; progress values above it are lowered to it.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        // Progress values above the new max are lowered before the refresh, e.g. max 50 with
        // progress 80 leaves progress 50 and level 10000.
        if (max != mMax) {
            mMax = max;
            postInvalidate();
            if (mProgress > max) {
                mProgress = max;
            }
            if (mSecondaryProgress > max) {
                mSecondaryProgress = max;
            }
            refreshProgress(mProgress, mSecondaryProgress, false);
        }
    }

    public final synchronized void incrementProgressBy(int diff) {
        // Goes through setProgress, so the sum is clamped to 0..max and a negative diff lowers the
        // progress.
        setProgress(mProgress + diff);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bounds fill the area inside the padding; onDraw translates by the left and top padding
        // to match.
        int right = w - getPaddingRight() - getPaddingLeft();
        int bottom = h - getPaddingBottom() - getPaddingTop();
        if (mProgressDrawable != null) {
            mProgressDrawable.setBounds(0, 0, right, bottom);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = mCurrentDrawable;
        if (d != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            mInDrawing = true;
            d.draw(canvas);
            mInDrawing = false;
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = mCurrentDrawable;
        int dw = 0;
        int dh = 0;
        if (d != null) {
            // With limits 24..48, an intrinsic width of 100 gives 48, and a drawable with no
            // intrinsic size (-1) gives the minimum 24.
            dw = Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        // resolveSize lets the parent's measure spec override the wanted size.
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        // Forwards the view's state so a stateful drawable such as a StateListDrawable can switch
        // images.
        if (mProgressDrawable != null && mProgressDrawable.isStateful()) {
            mProgressDrawable.setState(state);
        }
    }
}
