package com.baidu.netdisk.plugin.videoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A vertical progress bar with a draggable thumb. The user can drag the thumb
 * up or down to set the current progress level or use the up/down arrow keys.
 */
public class AbsVerticalSeekBar extends VerticalProgressBar {

    private static final int NO_ALPHA = 0xFF;
    float mTouchProgressOffset;

    boolean mIsUserSeekable = true;
    
    private float mDisabledAlpha;
    private Drawable mThumb;
    private int mThumbOffset;
    
    /**
     * The increment for the SeekBar's progress, can be set by {@link
     * #setKeyProgressIncrement(int)}.
     */
    private int mKeyProgressIncrement = 1;

    public AbsVerticalSeekBar(Context context) {
        super(context);
    }
    
    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // setThumb runs before setThumbOffset because setThumb resets the offset to half the thumb
        // height. That value is then the default for the attribute.
        TypedArray sba = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.thumb, android.R.attr.thumbOffset}, defStyle, 0);

        setThumb(sba.getDrawable(0));
        setThumbOffset(sba.getDimensionPixelOffset(1, getThumbOffset()));
        sba.recycle();

        TypedArray themeArray = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.disabledAlpha}, 0, 0);
        mDisabledAlpha = themeArray.getFloat(0, 0.5f);
        themeArray.recycle();
    }
    
    /**
     * Sets the drawable for the thumb.
     * 
     * @param thumb the thumb drawable.
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            mThumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        mThumb = thumb;
        invalidate();
    }
    
    public int getThumbOffset() {
        return mThumbOffset;
    }
    
    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }
    
    /**
     * Sets the amount of progress changed via the arrow keys.
     * 
     * @param increment The amount to increment or decrement when the user
     *            presses the arrow keys.
     */
    public void setKeyProgressIncrement(int increment) {
        // Stored as a magnitude: -5 and 5 both give 5.
        mKeyProgressIncrement = increment < 0 ? -increment : increment;
    }

    /**
     * Returns the amount of progress changed via the arrow keys.
     * <p>
     * By default, this will be a value that is derived from the max progress.
     * 
     * @return The amount to increment or decrement when the user presses the
     *         arrow keys. This will be positive.
     */
    public int getKeyProgressIncrement() {
        return mKeyProgressIncrement;
    }
    
    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // The zero check short-circuits before the division, so an increment of 0 never divides.
        // Example: max 1000 with increment 1 gives 1000 steps, which is more than 20, so the
        // increment becomes round(1000/20) = 50. A max of 10 keeps 1.
        if (mKeyProgressIncrement == 0 || getMax() / mKeyProgressIncrement > 20) {
            // It will take the user too long to change this via keys, change it
            // to something more reasonable
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }
    
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mThumb || super.verifyDrawable(who);
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            // Example: with the default disabled alpha of 0.5 the result is (int)(255 * 0.5) =
            // 127.
            final int alpha = isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha);
            progressDrawable.setAlpha(alpha);
        }

        if (mThumb != null && mThumb.isStateful()) {
            int[] state = getDrawableState();
            mThumb.setState(state);
        }
    }
    
    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = mThumb;
        if (thumb != null) {
            // Integer.MIN_VALUE tells setThumbPos to keep the thumb's current horizontal bounds
            // and move it only vertically.
            setThumbPos(getWidth(), getHeight(), thumb, scale, Integer.MIN_VALUE);
            /*
             * Since we draw translated, the drawable's bounds that it signals
             * for invalidation won't be the actual bounds we want invalidated,
             * so just invalidate this whole view.
             */
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable d = getCurrentDrawable();
        Drawable thumb = mThumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        // Width available to the progress drawable
        int maxWidth = Math.min(mMinWidth, w - mPaddingRight - mPaddingLeft);
        float scale = getMax() > 0 ? (float) getProgress() / (float) getMax() : 0;
        if (thumbWidth > maxWidth) {
            int gapThum = (w - maxWidth) / 2;
            int gapProgress = gapThum;

            if (thumb != null) {
                int offset = -gapThum;
                setThumbPos(w, h, thumb, scale, offset);
            }
            if (d != null) {
                d.setBounds(gapProgress, 0, w - mPaddingRight - mPaddingLeft - gapProgress, h
                        - mPaddingBottom - mPaddingTop);
            }
        } else {
            if (d != null) {
                d.setBounds(0, 0, w - mPaddingRight - mPaddingLeft, h - mPaddingBottom
                        - mPaddingTop);
            }
            int gapProgress = (maxWidth - thumbWidth) / 2;
            if (thumb != null) {
                setThumbPos(w, h, thumb, scale, gapProgress);
            }
        }
    }

    /**
     * Scale 1 puts the thumb at top 0 and scale 0 at the bottom. Example: 200 px available, thumb
     * height 20 and offset 10 give (200 - 20 + 20) * (1 - 0.25) = 150 for scale 0.25.
     */
    private void setThumbPos(int w, int h, Drawable thumb, float scale, int gap) {
        int avaliableH = h - mPaddingTop - mPaddingBottom; 
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int top = (int) ((avaliableH - thumbHeight + 2 * mThumbOffset) * (1.0f - scale));
        
        int left = 0;
        int right = 0;
        // keep the current horizontal bounds when only the position changes
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = -thumbWidth / 4;
            right = thumbWidth / 4 + w;
        }
        thumb.setBounds(left, top, right, top + thumbHeight);
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mThumb != null) {
            canvas.save();
            // The upward shift by mThumbOffset pairs with the 2 * mThumbOffset added to the travel
            // in setThumbPos.
            canvas.translate(mPaddingLeft, mPaddingTop - mThumbOffset);
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawable();

        int thumbWidth = mThumb == null ? 0 : mThumb.getIntrinsicWidth();
        int dw = 0;
        int dh = 0;
        if (d != null) {
            final int scale = 1;
            dw = Math.max(mMinWidth, Math.min(mMaxWidth, (d.getIntrinsicWidth() / scale)));
            dw = Math.max(thumbWidth, dw);
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, (d.getIntrinsicHeight())));
        }
        dw += mPaddingLeft + mPaddingRight;
        dh += mPaddingTop + mPaddingBottom;

        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views while seeking is off or the bar is
        // disabled.
        if (!mIsUserSeekable || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            onStartTrackingTouch();
            trackTouchEvent(event);
            break;

        case MotionEvent.ACTION_MOVE:
            trackTouchEvent(event);
            attemptClaimDrag();
            break;

        case MotionEvent.ACTION_UP:
            trackTouchEvent(event);
            onStopTrackingTouch();
            setPressed(false);
            // ProgressBar doesn't know to repaint the thumb drawable
            // in its inactive state when the touch stops (because the
            // value has not apparently changed)
            invalidate();
            break;

        // Cancel does not track the final position, so progress stays at the last tracked move.
        case MotionEvent.ACTION_CANCEL:
            onStopTrackingTouch();
            setPressed(false);
            invalidate(); // see above explanation
            break;
        }

        return true;
    }

    /**
     * Tries to claim the user's drag motion, and requests disallowing any
     * ancestors from stealing events in the drag.
     */
    private void attemptClaimDrag() {
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(true);
        }
    }
  
    /**
     * This is called when the user has started touching this widget.
     */
    void onStartTrackingTouch() {
        
    }
    
    
    /**
     * This is called when the user either releases his touch or the touch is
     * canceled.
     * 
     */
    void onStopTrackingTouch() {

    }
 
    void onKeyChange() {

    }
    
    /**
     * Tracks touch events for the purpose of dragging the thumb. This is NOT
     * exposed as a generic onTouchEvent scrub handler.
     */
    private void trackTouchEvent(MotionEvent event) {
        // y is measured from the bottom, so dragging up increases progress. Example: height 220
        // with 10 px padding top and bottom, touch at 60 gives y 160 and scale (160 - 10) / 200 =
        // 0.75, so 75 of a max of 100. mTouchProgressOffset is added only inside the padded range.
        final int height = getHeight();
        final int available = height - mPaddingTop - mPaddingBottom;
        final int y = height - (int) event.getY();

        float scale;
        float progress = 0;
        if (y < mPaddingBottom) {
            scale = 0.0f;
        } else if (y > height - mPaddingTop) {
            scale = 1.0f;
        } else {
            scale = (y - mPaddingBottom) / (float) available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();
        progress += scale * max;

        setProgress((int) progress, true);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {
            // Keys at the limit (up at max, down at 0) fall through to super.onKeyDown instead of
            // being consumed.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (progress < getMax()) {
                    setProgress(progress + mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress > 0) {
                    setProgress(progress - mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
}
