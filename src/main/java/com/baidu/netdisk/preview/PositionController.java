package com.baidu.netdisk.preview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.netdisk.ui.widget.ImageViewPager;

/**
 * Zoom and pan of the image on the current page of the image preview. The scale is relative to
 * the image fitted into its view (1 = fitted). While an image is zoomed in, the pager stops taking
 * horizontal drags so they pan the image instead; once the image's edge is reached in the drag's
 * direction, the pager pages again.
 */
public class PositionController {

    /** Largest zoom, relative to the fitted image. */
    static final float MAX_SCALE = 4f;
    /** Smallest zoom during a pinch; finishing below 1 snaps back to the fitted image. */
    static final float MIN_SCALE = 0.5f;
    /** Zoom of a double tap on a preview image. */
    static final float DOUBLE_TAP_SCALE = 2f;
    /** Zoom of a double tap on an original-size image, which holds more detail. */
    static final float ORIGINAL_DOUBLE_TAP_SCALE = 3f;

    private final ImageViewPager pager;

    private float currentScale = 1f;

    /** Down time of the gesture being panned, to tell a new drag from the next step of one. */
    private long panDownTime = -1;
    private float lastPanX;
    private float lastPanY;

    public PositionController(ImageViewPager pager) {
        this.pager = pager;
    }

    /**
     * @return the zoom of the current image, 1 when fitted
     */
    public float getCurrentScale() {
        return currentScale;
    }

    /**
     * Shows the image fitted and centred again, and lets the pager page.
     */
    public void resetPosition(ImageView imageView) {
        currentScale = 1f;
        panDownTime = -1;
        if (imageView != null) {
            Matrix fit = fitMatrix(imageView);
            if (fit != null) {
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageMatrix(fit);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        setPaging(true);
    }

    /**
     * Pinch step: multiplies the zoom by factor around the view's centre.
     */
    public void scale(float factor, ImageView imageView) {
        Matrix matrix = currentMatrix(imageView);
        if (matrix == null || factor <= 0f) {
            return;
        }
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * factor));
        float step = target / currentScale;
        matrix.postScale(step, step, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        currentScale = target;
        imageView.setImageMatrix(matrix);
        setPaging(currentScale <= 1f);
    }

    /**
     * End of a pinch: below the fitted size the image snaps back, else it is kept inside the view.
     */
    public void finishScale(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (currentScale <= 1f) {
            resetPosition(imageView);
            return;
        }
        Matrix matrix = currentMatrix(imageView);
        if (matrix != null) {
            constrain(imageView, matrix);
            imageView.setImageMatrix(matrix);
        }
    }

    /**
     * Drag step: moves a zoomed image by the distance since the previous step of the same drag.
     */
    public void scroll(MotionEvent start, MotionEvent current, ImageView imageView) {
        if (current == null || imageView == null || currentScale <= 1f) {
            return;
        }
        if (panDownTime != current.getDownTime()) {
            panDownTime = current.getDownTime();
            lastPanX = start != null ? start.getX() : current.getX();
            lastPanY = start != null ? start.getY() : current.getY();
        }
        float dx = current.getX() - lastPanX;
        float dy = current.getY() - lastPanY;
        lastPanX = current.getX();
        lastPanY = current.getY();
        Matrix matrix = currentMatrix(imageView);
        if (matrix == null) {
            return;
        }
        matrix.postTranslate(dx, dy);
        constrain(imageView, matrix);
        imageView.setImageMatrix(matrix);
    }

    /**
     * End of a touch. A zoomed image whose edge is at the view's edge in the direction of the
     * drag (from initialX to lastX) hands the next drag to the pager.
     */
    public void handleTouchUp(float initialX, float lastX, ImageView imageView) {
        panDownTime = -1;
        if (imageView == null || currentScale <= 1f) {
            setPaging(true);
            return;
        }
        RectF bounds = imageBounds(imageView, imageView.getImageMatrix());
        if (bounds == null) {
            setPaging(true);
            return;
        }
        boolean towardsNext = lastX < initialX;
        boolean towardsPrevious = lastX > initialX;
        boolean atRightEdge = bounds.right <= imageView.getWidth() + 1f;
        boolean atLeftEdge = bounds.left >= -1f;
        setPaging((towardsNext && atRightEdge) || (towardsPrevious && atLeftEdge));
    }

    /**
     * A cancelled touch ends the drag; paging follows the zoom.
     */
    public void cancelTouch(ImageView imageView) {
        panDownTime = -1;
        setPaging(currentScale <= 1f);
    }

    /**
     * Double tap: a zoomed image goes back to fitted, a fitted one zooms in around the centre,
     * further for an original-size image.
     */
    public void doubleTapZoom(ImageView imageView, boolean original) {
        if (imageView == null) {
            return;
        }
        if (currentScale > 1f) {
            resetPosition(imageView);
        } else {
            float target = original ? ORIGINAL_DOUBLE_TAP_SCALE : DOUBLE_TAP_SCALE;
            Matrix fit = fitMatrix(imageView);
            if (fit == null) {
                return;
            }
            currentScale = 1f;
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(fit);
            scale(target, imageView);
        }
    }

    private void setPaging(boolean paging) {
        if (pager != null) {
            pager.setTouchIntercept(paging);
        }
    }

    /**
     * @return a copy of the image's matrix, switching it to matrix scaling (from the fitted
     *         position) first; null when there is no image or the view has no size yet
     */
    private Matrix currentMatrix(ImageView imageView) {
        if (imageView == null || imageView.getDrawable() == null) {
            return null;
        }
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            Matrix fit = fitMatrix(imageView);
            if (fit == null) {
                return null;
            }
            currentScale = 1f;
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(fit);
        }
        return new Matrix(imageView.getImageMatrix());
    }

    /**
     * @return the matrix that fits the drawable into the view, centred (as FIT_CENTER does)
     */
    private static Matrix fitMatrix(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, viewWidth, viewHeight),
                Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    private static RectF imageBounds(ImageView imageView, Matrix matrix) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || matrix == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at either edge.
     */
    private static void constrain(ImageView imageView, Matrix matrix) {
        RectF rect = imageBounds(imageView, matrix);
        if (rect == null) {
            return;
        }
        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }
}
