/*
 * Supplies the normal and pressed images for the toolbar's toggle button; all other toolbar
 * behavior comes from KeyboardToolbar.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.daldato.dxbb.R;

public class T9Toolbar extends KeyboardToolbar {

	public T9Toolbar(Context context) {
		this(context, null);
	}

	public T9Toolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public T9Toolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads the drawable from whichever Resources the caller passes, so a themed Resources object
	 * yields themed icons.
	 */
	@Override
	protected Drawable getToggleNormalDrawable(Resources res) {
		return res.getDrawable(R.drawable.theme_public_tool_bar_icon_abc_keyboard_normal);
	}

	@Override
	protected Drawable getTogglePressedDrawable(Resources res) {
		return res.getDrawable(R.drawable.theme_public_tool_bar_icon_abc_keyboard_pressed);
	}
}
