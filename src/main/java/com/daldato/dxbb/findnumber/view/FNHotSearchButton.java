/*
 * TextView styled in code as a single-line hot-search chip with a selector background, drawn with
 * a rectangular border over its normal content. It holds the HotSearchItem it shows. setHotSearch
 * updates the text only for a non-null item, so passing null keeps the previous title.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.daldato.dxbb.findnumber.ColorRes;
import com.daldato.dxbb.findnumber.DimenRes;
import com.daldato.dxbb.findnumber.DrawableRes;
import com.daldato.dxbb.findnumber.model.HotSearchItem;

public class FNHotSearchButton extends TextView {
    private HotSearchItem hotSearch;

    /**
     * Stroke width in pixels, not density-scaled; the stroke is centred on the view's edge, so
     * only half of it falls inside the bounds.
     */
    private int borderWidth = 2;

    public FNHotSearchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTextColor(getResources().getColorStateList(ColorRes.button_hot_search_text));
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(DimenRes.hot_search_button_text_size));
        setBackgroundResource(DrawableRes.button_hot_search_selector);
        setSingleLine();
    }

    public FNHotSearchButton(Context context) {
        this(context, null);
    }

    public FNHotSearchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setHotSearch(HotSearchItem hotSearch) {
        this.hotSearch = hotSearch;
        if (hotSearch != null) {
            setText(hotSearch.getTitle());
        }
    }

    public HotSearchItem getHotSearch() {
        return hotSearch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint is built on every draw pass, and the border is drawn after super.onDraw, so
        // it sits on top of text and background.
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(ColorRes.button_hot_searh_border));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);

        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
