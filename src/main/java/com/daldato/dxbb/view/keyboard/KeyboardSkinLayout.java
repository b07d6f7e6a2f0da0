/*
 * A RelativeLayout that can draw a bitmap skin: setBackgroundBitmap stores the bitmap and
 * invalidates, and onDraw paints it with an identity matrix before overlaying the color_66ffffff
 * colour. Each standard background setter first clears the bitmap and matrix, so onDraw falls back
 * to default drawing.
 */
package com.daldato.dxbb.view.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;

public class KeyboardSkinLayout extends RelativeLayout {
	private Bitmap backgroundBitmap;
	private Matrix matrix;

	public KeyboardSkinLayout(Context context) {
		super(context);
	}

	public KeyboardSkinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public KeyboardSkinLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A ViewGroup skips onDraw by default; enabling it here lets the bitmap skin be painted
		// once the layout is inflated from XML.
		setWillNotDraw(false);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		clearBackground();
		super.setBackgroundDrawable(background);
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		backgroundBitmap = bitmap;
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		clearBackground();
		super.setBackgroundColor(color);
	}

	private void clearBackground() {
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap = null;
		}
		matrix = null;
	}

	@Override
	public void setBackgroundResource(int resid) {
		clearBackground();
		super.setBackgroundResource(resid);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
			super.onDraw(canvas);
		} else {
			// Created lazily and reset by clearBackground; an identity matrix draws the bitmap
			// unscaled at the top-left corner.
			if (matrix == null) {
				matrix = new Matrix();
			}
			canvas.drawBitmap(backgroundBitmap, matrix, null);
			canvas.drawColor(getResources().getColor(R.color.color_66ffffff));
		}
	}

}
