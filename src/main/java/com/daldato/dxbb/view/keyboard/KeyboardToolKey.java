/*
 * A key that is not a View: its owner sets bounds, colours and drawables, hit-tests touches with
 * contains, updates pressed and enabled state, and paints the key by calling draw on its own
 * canvas. draw fills the bounds with the pressed or normal colour, lays the background for the
 * current state on top, then centres the icon. Nothing here invalidates the owner, so the owner
 * must redraw after changing state.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class KeyboardToolKey {
	private boolean pressed = false;
	private boolean enabled = true;
	private Drawable icon;
	private Drawable pressedIcon;
	private Drawable normalBackground;
	private Drawable pressedBackground;
	private Drawable disabledBackground;
	private int normalColor;
	private int pressedColor;
	private Rect bounds;
	private ColorStateList iconTint;
	private Paint paint;

	public KeyboardToolKey() {
		this(null, null);
	}

	public KeyboardToolKey(Drawable icon, Drawable pressedIcon) {
		this.icon = icon;
		this.pressedIcon = pressedIcon;
		bounds = new Rect();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setPressedIcon(Drawable pressedIcon) {
		this.pressedIcon = pressedIcon;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	/**
	 * Returns the internal Rect, so changes made to it move the key.
	 */
	public Rect getBounds() {
		return bounds;
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}

	public void setPressedColor(int pressedColor) {
		this.pressedColor = pressedColor;
	}

	public void setIconTint(ColorStateList iconTint) {
		this.iconTint = iconTint;
	}

	public void setNormalBackground(Drawable normalBackground) {
		this.normalBackground = normalBackground;
	}

	public void setPressedBackground(Drawable pressedBackground) {
		this.pressedBackground = pressedBackground;
	}

	public void setDisabledBackground(Drawable disabledBackground) {
		this.disabledBackground = disabledBackground;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Strict comparisons leave the edges outside: with bounds 0..100, x = 0 and x = 100 miss while
	 * x = 50 hits.
	 */
	public boolean contains(float x, float y) {
		return x > bounds.left && x < bounds.right && y > bounds.top
				&& y < bounds.bottom;
	}

	public void draw(Canvas canvas) {
		if (pressed) {
			paint.setColor(pressedColor);
		} else {
			paint.setColor(normalColor);
		}
		canvas.drawRect(bounds, paint);

		// A disabled key shows only disabledBackground; a pressed key without a pressedBackground
		// falls back to normalBackground.
		if (enabled) {
			if (pressed && pressedBackground != null) {
				pressedBackground.setBounds(bounds);
				pressedBackground.draw(canvas);
			} else if (normalBackground != null) {
				normalBackground.setBounds(bounds);
				normalBackground.draw(canvas);
			}
		} else if (disabledBackground != null) {
			disabledBackground.setBounds(bounds);
			disabledBackground.draw(canvas);
		}
		// Without a pressedIcon, a pressed key draws the normal icon with its tint. An icon larger
		// than the bounds gets negative offsets and overhangs evenly, e.g. an icon 120 wide in
		// bounds 100 wide gives iLeft = left - 10.
		if (pressed && pressedIcon != null) {
			final int intrinsicWidth = pressedIcon.getIntrinsicWidth();
			final int intrinsicHeight = pressedIcon.getIntrinsicHeight();
			final int iLeft = bounds.left
					+ (bounds.right - bounds.left - intrinsicWidth) / 2;
			final int iTop = bounds.top
					+ (bounds.bottom - bounds.top - intrinsicHeight) / 2;
			pressedIcon.setBounds(iLeft, iTop, iLeft + intrinsicWidth, iTop
					+ intrinsicHeight);
			pressedIcon.draw(canvas);
		} else if (icon != null) {
			final int intrinsicWidth = icon.getIntrinsicWidth();
			final int intrinsicHeight = icon.getIntrinsicHeight();
			// Centred horizontally: with bounds 10..110 and width 40, iLeft = 10 + (100 - 40) / 2
			// = 40. iTop is bounds.top + (height - intrinsicHeight) / 2, e.g. 0 + (80 - 20) / 2 = 30.
			final int iLeft = bounds.left
					+ (bounds.right - bounds.left - intrinsicWidth) / 2;
			final int iTop = bounds.top
					+ (bounds.bottom - bounds.top - intrinsicHeight) / 2;
			icon.setBounds(iLeft, iTop, iLeft + intrinsicWidth, iTop
					+ intrinsicHeight);
			// Only the default colour of iconTint is used, and only for the normal icon; no filter
			// is set on the pressed icon here.
			if (iconTint != null) {
				ColorMatrix colorMatrix = new ColorMatrix();
				float[] colorMatrixArray = colorMatrix.getArray();
				final int defaultColor = iconTint.getDefaultColor();
				// ColorMatrix starts as the identity, and indices 4, 9 and 14 are the red, green
				// and blue offsets. Each channel therefore gains the tint's value, clamped at 255:
				// a pixel red of 100 plus a tint red of 200 gives 255.
				colorMatrixArray[4] = Color.red(defaultColor);
				colorMatrixArray[9] = Color.green(defaultColor);
				colorMatrixArray[14] = Color.blue(defaultColor);
				colorMatrix.set(colorMatrixArray);
				icon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			}
			icon.draw(canvas);
		}
	}
}
