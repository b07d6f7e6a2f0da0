/*
 * The shown transform is baseMatrix followed by displayMatrix: baseMatrix fits the bitmap's width
 * to the view, and displayMatrix gathers the caller's matrix, the starting minScale and every
 * pinch and drag. Both gesture listeners change displayMatrix and call applyMatrix, which composes
 * the two, maps the drawable's bounds through them and, when a crop rectangle is set, shifts
 * displayMatrix so the picture's edges stay outside it.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the user pans and pinch-zooms, as the keypad skin editor uses it: the picture is
 * scaled between a minimum and a maximum scale and kept covering the crop rectangle (the keypad
 * area), so the captured strip never shows an empty edge.
 */
public class ImageViewTouch extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private float minScale = 1f;
    private float maxScale = 3f;
    /**
     * Counts only the factors applied here, starting at minScale; any scale inside the matrix
     * given to setImageBitmapMatrix is not part of it.
     */
    private float scale = 1f;
    private final RectF cropRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The requested scale is clamped and only the ratio is applied: scale 2.8
                        // with a gesture factor of 1.2 asks for 3.36, is held at maxScale 3, and
                        // the matrix grows by 3 / 2.8 ≈ 1.07 around the fingers' focus.
                        float target = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
                        float factor = target / scale;
                        scale = target;
                        displayMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances run against the finger's motion, so they are negated to
                // move the picture with it.
                displayMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Shows bitmap fitted to the view's width, then transformed by matrix and scaled to
     * minScale; zoom stays within minScale and maxScale.
     */
    public void setImageBitmapMatrix(Bitmap bitmap, Matrix matrix, float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        setImageBitmap(bitmap);
        baseMatrix.reset();
        // Before layout the width is 0, so the fit is skipped and baseMatrix stays identity; a
        // 720-pixel-wide bitmap in a 1080-pixel view is fitted at 1.5.
        if (bitmap != null && getWidth() > 0) {
            float fit = getWidth() / (float) bitmap.getWidth();
            baseMatrix.setScale(fit, fit);
        }
        displayMatrix.set(matrix != null ? matrix : new Matrix());
        scale = minScale;
        displayMatrix.postScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    /**
     * The area (view coordinates) the picture must keep covering.
     */
    public void setCropRect(int top, int bottom, int right, int left) {
        // The arguments are reordered into RectF's left, top, right, bottom.
        cropRect.set(left, top, right, bottom);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Drags are ignored while a pinch is in progress, so two fingers zoom without also
        // panning.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void applyMatrix() {
        if (getDrawable() == null) {
            return;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(displayMatrix);
        RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        m.mapRect(bounds);
        // An empty rectangle, the initial state, turns the clamp off. Example: the picture's left
        // edge at 50 with the crop's left at 0 gives dx = -50; the left edge is checked before the
        // right, and the top before the bottom.
        if (!cropRect.isEmpty()) {
            float dx = 0;
            float dy = 0;
            if (bounds.left > cropRect.left) {
                dx = cropRect.left - bounds.left;
            } else if (bounds.right < cropRect.right) {
                dx = cropRect.right - bounds.right;
            }
            if (bounds.top > cropRect.top) {
                dy = cropRect.top - bounds.top;
            } else if (bounds.bottom < cropRect.bottom) {
                dy = cropRect.bottom - bounds.bottom;
            }
            if (dx != 0 || dy != 0) {
                displayMatrix.postTranslate(dx, dy);
                // The shift goes into displayMatrix so later gestures start from the corrected
                // position, and into m so this frame already shows it.
                m.postTranslate(dx, dy);
            }
        }
        setImageMatrix(m);
        invalidate();
    }
}
