/*
 * Single-line text button for one hot-search keyword, styled in its constructor from color,
 * dimension and drawable resources. setHotSearch stores the model and shows its keyword, and the
 * click handler reads the model back through getHotSearch.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.baidu.diting.yellowpage.entity.HotSearchModel;
import com.daldato.dxbb.R;

public class FNHotSearchButton extends TextView {
    private HotSearchModel hotSearch;

    public FNHotSearchButton(Context context) {
        // Every constructor funnels into the three-argument one, so the styling applies however
        // the button is created.
        this(context, null);
    }

    public FNHotSearchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FNHotSearchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextColor(getResources().getColor(R.color.c2));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.t3));
        setBackgroundResource(R.drawable.button_hot_search_selector);
        setSingleLine();
        setPadding(0, 0, 0, 0);
    }

    public void setHotSearch(HotSearchModel model) {
        hotSearch = model;
        // A null model is still stored, but the current text stays unchanged.
        if (model != null) {
            setText(model.getKeyword());
        }
    }

    public HotSearchModel getHotSearch() {
        return hotSearch;
    }
}
