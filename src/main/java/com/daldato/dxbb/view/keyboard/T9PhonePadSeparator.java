/*
 * Holds one rectangle of the keyboard grid, filled with one color and optionally bordered on
 * chosen sides. Bit flags pick the sides, and FLAG_NO_BORDER turns borders off entirely. A single
 * Paint is reused, its color switched between fill and border on each draw.
 */
package com.daldato.dxbb.view.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class T9PhonePadSeparator {
	/**
	 * Flags combine with OR: FLAG_LEFT_BORDER | FLAG_RIGHT_BORDER is 4 | 16 = 20. The default
	 * FLAG_NO_BORDER (1) overrides every side bit while it is set.
	 */
	public static final int FLAG_NO_BORDER = 1;
	public static final int FLAG_TOP_BORDER = 1 << 1;
	public static final int FLAG_LEFT_BORDER = 1 << 2;
	public static final int FLAG_BOTTOM_BORDER = 1 << 3;
	public static final int FLAG_RIGHT_BORDER = 1 << 4;

	private Rect bounds;
	private Paint paint;

	private int fillColor;
	private int borderWidth;
	private int borderColor;
	
	private int flags;

	public T9PhonePadSeparator() {
		bounds = new Rect();
		flags = FLAG_NO_BORDER;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Replaces all flags at once rather than adding to them.
	 */
	public void setBorder(int flags, int borderColor, int borderWidth) {
		this.flags = flags;
		setBorderColor(borderColor);
		this.borderWidth = borderWidth;
	}
	
	public void setBorderColor(int borderColor){
		this.borderColor = borderColor;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	public Rect getBounds() {
		return bounds;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	/**
	 * The fill covers the bounds, while left, right and bottom borders are drawn outside them,
	 * each borderWidth thick. Until setFillColor is called the fill color is 0, which is fully
	 * transparent.
	 */
	public void draw(Canvas canvas) {
		paint.setColor(fillColor);
		canvas.drawRect(bounds, paint);

		// Returns before drawing any border when FLAG_NO_BORDER is set, even if side flags are
		// also present.
		if ((flags & FLAG_NO_BORDER) != 0) {
			return;
		}

		paint.setColor(borderColor);

		if ((flags & FLAG_TOP_BORDER) != 0) {
			canvas.drawRect(bounds.left, bounds.top + borderWidth, bounds.right, bounds.top, paint);
		}
		if ((flags & FLAG_LEFT_BORDER) != 0) {
			canvas.drawRect(bounds.left - borderWidth, bounds.top, bounds.left, bounds.bottom, paint);
		}
		if ((flags & FLAG_RIGHT_BORDER) != 0) {
			canvas.drawRect(bounds.right, bounds.top, bounds.right + borderWidth, bounds.bottom, paint);
		}
		if ((flags & FLAG_BOTTOM_BORDER) != 0) {
			canvas.drawRect(bounds.left, bounds.bottom, bounds.right, bounds.bottom + borderWidth, paint);
		}
	}
}
