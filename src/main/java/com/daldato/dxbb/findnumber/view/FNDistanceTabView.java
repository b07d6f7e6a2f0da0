/*
 * Tab header that inflates its own title and underline layout. setTabChecked switches between a
 * highlighted title with a visible underline and a plain title with the underline hidden.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

public class FNDistanceTabView extends FrameLayout{
    private TextView title;
    private View underline;


    public FNDistanceTabView(Context context) {
        this(context, null);
    }

    public FNDistanceTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FNDistanceTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.fn_distance_tab_view, this);
        title = (TextView) findViewById(R.id.tab_title);
        underline = findViewById(R.id.tab_underline);
    }

    /**
     * res is a string resource id, passed to TextView.setText(int).
     */
    public void setTabTitle(int res) {
        this.title.setText(res);
    }

    public void setTabChecked(boolean isChecked) {
        if (isChecked) {
            title.setTextColor(getResources().getColor(R.color.yellow_page_highlight_color));
            underline.setVisibility(View.VISIBLE);
        } else {
            title.setTextColor(getResources().getColor(R.color.yellow_page_item_1st));
            // INVISIBLE rather than GONE keeps the underline's space, so the tab's height stays
            // the same in both states.
            underline.setVisibility(View.INVISIBLE);
        }
    }
}
