/*
 * This is a ProgressBar, horizontal by default, with max 100, that draws a centred label over the
 * bar after the bar itself. Each setter for the text, size, colour or progress invalidates the
 * view, so onDraw rebuilds the label from the current text and progress.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a label drawn in its middle: the text set through
 * {@link #setText(String)} followed by the progress in percent, e.g. "Installing 42%".
 */
public class TextProgressbar extends ProgressBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    /**
     * This is never null, because setText turns null into "". With no text set, the label starts
     * with a space, as in " 42%".
     */
    private String mText = "";

    public TextProgressbar(Context context) {
        this(context, null);
    }

    public TextProgressbar(Context context, AttributeSet attrs) {
        // The shorter constructors pass the platform's horizontal bar style.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // The text is 24 px until setTextSize changes it.
        mTextPaint.setTextSize(24f);
        // With a max of 100 the progress equals the percent, unless setMax changes the max.
        setMax(100);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    /**
     * @param size text size in pixels
     */
    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }

    /**
     * @return the label: the text and the progress as a percentage of max
     */
    String getLabel() {
        int max = getMax();
        // Integer division truncates, so progress 2 of max 3 gives 200 / 3 = 66%. A max of 0
        // yields 0% instead of dividing by zero.
        int percent = max > 0 ? getProgress() * 100 / max : 0;
        return mText + " " + percent + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String label = getLabel();
        // mTextBounds is reused on every draw to measure the label.
        mTextPaint.getTextBounds(label, 0, label.length(), mTextBounds);
        float x = (getWidth() - mTextBounds.width()) / 2f - mTextBounds.left;
        // The bounds' top is negative above the baseline. For example, with height 40 and bounds
        // from -18 to 0, y = (40 - 18) / 2 + 18 = 29, which centres the text vertically.
        float y = (getHeight() - mTextBounds.height()) / 2f - mTextBounds.top;
        canvas.drawText(label, x, y, mTextPaint);
    }
}
