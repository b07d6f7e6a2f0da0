package com.daldato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that allows you to listen for scroll position change events.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Interface definition for a callback to be invoked when the scroll X or Y positions have
	 * changed.
	 */
	public interface OnScrollChangedListener {
		/**
		 * Callback method to be invoked when the scroll positions have changed.
		 * 
		 * @param v
		 * The view whose scroll positions have changed.
		 * @param scrollX
		 * Current horizontal scroll origin.
		 * @param scrollY
		 * Current vertical scroll origin.
		 * @param oldx
		 * Previous horizontal scroll origin.
		 * @param oldy
		 * Previous vertical scroll origin.
		 */
		public void onScrollChanged2(ObservableHorizontalScrollView v, int scrollX, int scrollY,
				int oldx, int oldy);
	}

	/**
	 * Only one listener is kept. Setting a new one replaces the old one, and null turns
	 * notification off.
	 */
	private OnScrollChangedListener scrollListener;

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollListener = listener;
	}

	/**
	 * The listener is called after super, so the view's own scroll handling has already run. l and
	 * t are the new scroll X and Y.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
			scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
	}
}
