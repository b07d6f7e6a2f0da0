/*
 * Gallery asks for getChildStaticTransformation for every child as it draws, because init turns
 * static transformations on. Each call measures how far the child's centre is from the gallery's
 * centre and turns that distance into alpha, saturation, scale and a turn about the Y axis. The
 * adapter reads the reflection settings when it wraps items, and reflectionEnabled also moves the
 * pivot up so items turn around their own middle.
 */
package com.daldato.common.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Gallery shown as a cover flow. Items come from a {@link FancyCoverFlowAdapter}, which wraps
 * each one in a FancyCoverFlowItemWrapper that can draw a reflection below it. The farther an item
 * is from the centre, the smaller, fainter, greyer and more turned away it is drawn; the centred
 * item is drawn as it is.
 */
public class FancyCoverFlow extends Gallery {

    /**
     * Scale, alpha and saturation of an item at the edge (or beyond), and its turn in degrees.
     * Items between the centre and the edge get values in between.
     */
    private static final float UNSELECTED_SCALE = 0.75f;
    private static final float UNSELECTED_ALPHA = 0.3f;
    private static final float UNSELECTED_SATURATION = 0.0f;
    private static final int MAX_ROTATION = 60;

    private boolean reflectionEnabled = false;
    /**
     * Share of an item's height given to its reflection.
     */
    private float reflectionRatio = 0.4f;
    /**
     * Pixels between an item and its reflection.
     */
    private int reflectionGap = 20;

    /**
     * One camera is reused for every child, and save and restore leave it unrotated between calls.
     */
    private final Camera transformationCamera = new Camera();

    /**
     * The saturation last given to each item, so an item is redrawn only when its saturation
     * changes.
     */
    private final Map<View, Float> itemSaturations = new WeakHashMap<View, Float>();

    public FancyCoverFlow(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // getChildStaticTransformation is asked for every child only when this is on.
        setStaticTransformationsEnabled(true);
    }

    /**
     * Read by the adapter when it wraps an item, so set it before the items are laid out.
     */
    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public void setReflectionRatio(float reflectionRatio) {
        this.reflectionRatio = reflectionRatio;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public float getUnselectedScale() {
        return UNSELECTED_SCALE;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int coverFlowCenter = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // The effects grow from 0 at the centre to 1 at the edge, -1 on the left and 1 on the right.
        int actionDistance = Math.max(1, coverFlowCenter - getPaddingLeft());
        float effectsAmount = Math.min(1.0f, Math.max(-1.0f, (float) (childCenter - coverFlowCenter)
                / actionDistance));
        float amount = Math.abs(effectsAmount);

        // The same Transformation is handed in for each child, so earlier values are wiped first.
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);

        // At amount 0.5, alpha is 1 - 0.7 * 0.5 = 0.65, and the scale below is 1 - 0.25 * 0.5 =
        // 0.875.
        t.setAlpha(1 + (UNSELECTED_ALPHA - 1) * amount);

        if (child instanceof FancyCoverFlowItemWrapper) {
            float saturation = 1 + (UNSELECTED_SATURATION - 1) * amount;
            Float last = itemSaturations.put(child, saturation);
            ((FancyCoverFlowItemWrapper) child).setSaturation(saturation);
            if (last == null || last.floatValue() != saturation) {
                // The item paints itself through its saturation filter, so it is drawn again.
                child.invalidate();
            }
        }

        // Turn and scale around the middle of the item itself, above its reflection.
        float pivotX = child.getWidth() / 2.0f;
        // With a reflection, height 500 and ratio 0.4 give 500 * 0.6 / 2 = 150, the middle of the
        // top 300 pixels.
        float pivotY = child.getHeight() * (reflectionEnabled ? 1 - reflectionRatio : 1) / 2.0f;
        float scale = 1 + (UNSELECTED_SCALE - 1) * amount;

        Matrix matrix = t.getMatrix();
        transformationCamera.save();
        // Items on either side of the centre turn in opposite directions, and at amount 0.5 the
        // turn is 30 degrees.
        transformationCamera.rotateY(-effectsAmount * MAX_ROTATION);
        transformationCamera.getMatrix(matrix);
        transformationCamera.restore();
        // Pre-translating moves the pivot to the origin before the turn, and scaling and then
        // translating back keep both the turn and the scale centred on the pivot.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(pivotX, pivotY);
        return true;
    }
}
