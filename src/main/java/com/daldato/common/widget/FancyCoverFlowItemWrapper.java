/*
 * Wraps a single child view and paints it, plus an optional mirrored and faded copy of its lower
 * part, into an offscreen bitmap that is then drawn through a saturation color filter. The
 * package-private setters change the reflection settings and re-measure the child through
 * updateChildSize. onMeasure shrinks the child by childScale to leave room below it. onLayout
 * allocates the bitmap and canvas that dispatchDraw and drawReflection need, so layout must run
 * before the first draw. The bitmap, canvas, paint and childScale are shared state across these
 * methods.
 */
package com.daldato.common.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A simple wrapper class that adds a view with a configurable reflection below
 * its single child view
 */
class FancyCoverFlowItemWrapper extends ViewGroup {
    /**
     * Offscreen image the size of this view; the child and its reflection are painted here and
     * then copied to the real canvas.
     */
    private Bitmap reflectionBitmap;
    private Canvas reflectionCanvas;
    private boolean reflectionEnabled = false;
    private float heightFraction;
    private int reflectionGap;
    /**
     * Fraction of this view's height given to the child: 1 with no reflection, otherwise set in
     * updateChildSize.
     */
    private float childScale;
    private Paint paint;
    /**
     * Starts at 0, so the setSaturation(1) call in initView passes its change check and installs
     * the color filter.
     */
    private float saturation;
    private ColorMatrix colorMatrix;

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
        initView();
    }

    public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        paint = new Paint();
        colorMatrix = new ColorMatrix();
        setSaturation(1);
    }

    /**
     * If true, a reflection will be shown below the single View child
     * 
     * @param reflectionEnabled
     *            true if the reflection should be shown.
     */
    @SuppressLint("NewApi")
	void setReflectionEnabled(boolean reflectionEnabled) {
        if (reflectionEnabled != this.reflectionEnabled) {
            this.reflectionEnabled = reflectionEnabled;
            // With a reflection the view uses a software layer, otherwise a hardware layer; the
            // call only exists from this API level on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	setLayerType(
            			reflectionEnabled ? View.LAYER_TYPE_SOFTWARE
            					: View.LAYER_TYPE_HARDWARE, null);
            }
            updateChildSize();
        }
    }

    /**
     * Sets the fraction of this View's height to use for the reflection.
     * 
     * @param heightFraction
     *            the fraction of this View's height for the reflection
     */
    void setHeightFraction(float heightFraction) {
        if (heightFraction != this.heightFraction) {
            this.heightFraction = heightFraction;
            updateChildSize();
        }
    }

    /**
     * Sets the number of pixels to use as a gap between the source view and its
     * reflection image.
     * 
     * @param reflectionGap
     *            number pixels
     */
    void setReflectionGap(int reflectionGap) {
        if (reflectionGap != this.reflectionGap) {
            this.reflectionGap = reflectionGap;
            updateChildSize();
        }
    }

    public void setSaturation(float saturation) {
        if (saturation != this.saturation) {
            this.saturation = saturation;
            colorMatrix.setSaturation(saturation);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures the child against the size just measured, so childScale matches the current
        // height before the width is scaled by it.
        updateChildSize();
        if (reflectionEnabled) {
            // The width shrinks by the same factor as the child: with childScale 0.725, a measured
            // width of 300 becomes 217.
            setMeasuredDimension((int) (getMeasuredWidth() * childScale),
                    getMeasuredHeight());
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Returns with nothing allocated when either side is zero, so the bitmap and canvas
            // stay null until a non-empty layout happens.
            if (height <= 0 || width <= 0) {
                return;
            }

            // A new bitmap is made only when the size differs, so repeated layouts at the same
            // size reuse it.
            if (reflectionBitmap == null
                    || reflectionBitmap.getWidth() != width
                    || reflectionBitmap.getHeight() != height) {
                reflectionBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                reflectionCanvas = new Canvas(reflectionBitmap);
            }

            View child = getChildAt(0);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Centers the child horizontally and aligns it to the top; with width 217 and child
            // width 200, childLeft is 8.
            final int childLeft = (width - cw) / 2;
            child.layout(childLeft, 0, width - childLeft, ch);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void dispatchDraw(Canvas canvas) {
        View child = getChildAt(0);
        if (child != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From this API level on, the cached bitmap is repainted only when the child is
                // dirty; otherwise the last image is drawn again unchanged.
                if (child.isDirty()) {
                    // Clears the bitmap to transparent first, so pixels from the previous frame do
                    // not show through.
                    reflectionCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    child.draw(reflectionCanvas);
                    if (reflectionEnabled) {
                        drawReflection();
                    }
                }
            } else {
                reflectionCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                child.draw(reflectionCanvas);
                if (reflectionEnabled) {
                    drawReflection();
                }
            }
        }
        if (reflectionBitmap != null && !reflectionBitmap.isRecycled()) {
            // Draws through paint, so the saturation filter applies to both the child and its
            // reflection.
            canvas.drawBitmap(reflectionBitmap, (getWidth() - child.getWidth())/2, 0, paint);
        }
    }

    private void updateChildSize() {
        if (getChildAt(0) != null) {
            int height = getMeasuredHeight();
            childScale = 1;
            if (reflectionEnabled) {
                // Example: height 400, heightFraction 0.25 and gap 10 give (300 - 10) / 400 =
                // 0.725, so the child is limited to 290 pixels of height.
                childScale = ((1 - heightFraction) * height - reflectionGap)
                        / height;
            }
            int h = (int) (childScale * height);
            int w = (int) (childScale * getMeasuredWidth());
            // AT_MOST lets the child be smaller than the scaled box but never larger.
            int hms = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
            int wms = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            getChildAt(0).measure(wms, hms);
        }
    }

    private void drawReflection() {
        int width = reflectionBitmap.getWidth();
        int height = reflectionBitmap.getHeight();
        // By default the reflection starts at the bottom of the scaled child area, row 290 in the
        // example above.
        int yOffSet = (int) (height * childScale);
        View child = getChildAt(0);
        if (child != null) {
            BitmapDrawable childBitmap = (BitmapDrawable) ((ImageView)child).getDrawable();
            float scale = (float)child.getWidth() / childBitmap.getBitmap().getWidth();
            int imgHeight = (int) (childBitmap.getBitmap().getHeight() * scale);
            // Reads the child's drawable as a bitmap, scales its height to the child's width, and
            // moves the start up to the bottom edge of an image centered vertically in the child
            // when that is higher.
            yOffSet = Math.min((imgHeight + child.getHeight())/2, yOffSet);
        }

        // flip and crop child view
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        // With height 400, yOffSet 290 and gap 10, reflectHeight is 100 and offset is 190, so rows
        // 190 to 290 are copied upside down.
        int reflectHeight = height - yOffSet - reflectionGap;
        int offset = Math.max(0, yOffSet - reflectHeight);
        Bitmap bitmap = Bitmap.createBitmap(reflectionBitmap, 0, offset, width,
        		reflectHeight, matrix, false);

        // draw reflection image bottom child
        reflectionCanvas.drawBitmap(bitmap, 0, reflectionGap + yOffSet, null);
        bitmap.recycle();

        // fade the reflection out with a gradient mask
        Paint p = new Paint();
        p.setShader(new LinearGradient(0, reflectionGap + yOffSet, 0, height,
                0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the reflection pixels already drawn and scales their alpha by the gradient,
        // from 0x70 at the top to fully transparent at the bottom.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        reflectionCanvas.drawRect(0, reflectionGap + yOffSet, width, height, p);
    }
}
