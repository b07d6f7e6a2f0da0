/*
 * Row that holds two FNCategoryItemView cells, found after inflation, and binds a pair of
 * Enterprise items to them, left then right.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.model.Enterprise;

public class FNListCategoryItemView extends LinearLayout{
    private FNCategoryItemView leftItem;
    private FNCategoryItemView rightItem;

    public FNListCategoryItemView(Context context) {
        super(context);
    }

    public FNListCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftItem = (FNCategoryItemView) findViewById(IdRes.category_left_item);
        rightItem = (FNCategoryItemView) findViewById(IdRes.category_right_item);
    }

    /**
     * Either item may be null, which makes FNCategoryItemView.setItem clear that cell's icon and
     * name.
     */
    public void setItems(Enterprise left, Enterprise right) {
        leftItem.setItem(left);
        rightItem.setItem(right);
    }
}
