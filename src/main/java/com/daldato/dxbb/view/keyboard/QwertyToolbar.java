/*
 * Keyboard toolbar whose toggle button uses the 123-keyboard icons. The two overrides return the
 * normal and pressed drawables from the given resources, and the constructors chain to the
 * superclass, passing a null attribute set and style 0 where none is given.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.daldato.dxbb.R;

public class QwertyToolbar extends KeyboardToolbar {
    public QwertyToolbar(Context context) {
        this(context, null);
    }

    public QwertyToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QwertyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Drawable getToggleNormalDrawable(Resources resources) {
        return resources.getDrawable(R.drawable.theme_public_tool_bar_icon_123_keyboard_normal);
    }

    @Override
    protected Drawable getTogglePressedDrawable(Resources resources) {
        return resources.getDrawable(R.drawable.theme_public_tool_bar_icon_123_keyboard_pressed);
    }
}
