/*
 * Thin divider for the T9 keyboard that fills its whole area with one color from the current
 * theme. The view remembers its first non-empty size and reports it on every later measure pass.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.theme.CurrentThemeHolder;
import com.daldato.dxbb.R;

public class T9KeyboardSeparator extends View {
    private int width;
    private int height;
    private int color;

    public T9KeyboardSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor, where the theme holder is not looked up; the color then
        // stays 0 (transparent).
        if (!isInEditMode()) {
            Resources res = CurrentThemeHolder.getInstance(context).getThemeResources();
            ColorStateList cls = res.getColorStateList(R.color.t9_keyboard_separator_color);
            // Only the default color of the state list is used, so pressed or other states never
            // change the fill.
            color = cls.getDefaultColor();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once a size has been assigned, later measure specs are ignored. Example: after a first
        // layout at 1x300, a later pass still reports 1x300 even if the parent offers 2x400.
        if (width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
    }
}
