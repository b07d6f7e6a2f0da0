/*
 * GridView whose height is measured with a very large AT_MOST limit instead of the parent's, so it
 * can size itself to all of its rows.
 */
package com.daldato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class SubGridView extends GridView {
	
	public SubGridView(Context context) {
		super(context);
	}
	
	public SubGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SubGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = View.MeasureSpec.makeMeasureSpec(
				View.MeasureSpec.getSize(0x1FFFFFFF),
				View.MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the width spec from the parent passes through
		// unchanged.
		super.onMeasure(widthMeasureSpec, height);
	}
}
