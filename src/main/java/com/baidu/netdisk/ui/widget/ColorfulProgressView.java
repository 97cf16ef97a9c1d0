package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal storage bar: a grey track with one coloured segment per share given to
 * {@link #updateView}, drawn one after the other from the left. When the space is over its
 * limit (expired) the whole used part is drawn in red.
 */
public class ColorfulProgressView extends View {

    /** Segment colours, taken in turn for the shares. */
    private static final int[] SEGMENT_COLORS = {
            0xFF2E8FE8, 0xFF5FC15B, 0xFFF5A623, 0xFF9B59B6
    };
    private static final int TRACK_COLOR = 0xFFE1E4E8;
    private static final int EXPIRED_COLOR = 0xFFE84C3D;
    /** Height used when the layout leaves it to the view, in dp. */
    private static final int DEFAULT_HEIGHT_DP = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final List<Float> mPercentages = new ArrayList<Float>();
    private boolean mExpired;

    public ColorfulProgressView(Context context) {
        this(context, null);
    }

    public ColorfulProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows the given shares of the whole (0.5 is half). Values that are not finite or below 0
     * count as 0, and together the segments never pass the end of the bar.
     *
     * @param percentages shares in drawing order; null clears the bar
     * @param isExpired   draw the used part in the warning colour
     */
    public void updateView(List<Float> percentages, boolean isExpired) {
        mPercentages.clear();
        if (percentages != null) {
            for (Float p : percentages) {
                float v = (p == null || Float.isNaN(p) || p < 0f) ? 0f : p;
                mPercentages.add(Float.isInfinite(v) ? 1f : v);
            }
        }
        mExpired = isExpired;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f)
                + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float width = right - left;
        if (width <= 0 || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;

        mPaint.setColor(TRACK_COLOR);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float x = left;
        for (int i = 0; i < mPercentages.size() && x < right; i++) {
            float end = Math.min(right, x + width * mPercentages.get(i));
            if (end <= x) {
                continue;
            }
            mPaint.setColor(mExpired ? EXPIRED_COLOR : SEGMENT_COLORS[i % SEGMENT_COLORS.length]);
            mRect.set(x, top, end, bottom);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            x = end;
        }
    }
}
