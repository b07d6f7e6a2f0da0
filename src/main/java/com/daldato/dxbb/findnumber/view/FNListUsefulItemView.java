/*
 * Lays out one list row holding two useful-item cells side by side and fills both at once through
 * bind.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.model.UsefulItem;

public class FNListUsefulItemView extends LinearLayout {

    private FNUsefulItemView leftItem;
    private FNUsefulItemView rightItem;

    public FNListUsefulItemView(Context context) {
        super(context);
    }

    public FNListUsefulItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both cells are found only after inflation, so bind must not run before onFinishInflate.
        leftItem = (FNUsefulItemView) findViewById(IdRes.useful_left_item);
        rightItem = (FNUsefulItemView) findViewById(IdRes.useful_right_item);
    }

    /**
     * Passes each item straight to its cell; whatever setItem does with a null item decides how a
     * half-empty row looks.
     */
    public void bind(UsefulItem left, UsefulItem right) {
        leftItem.setItem(left);
        rightItem.setItem(right);
    }
}
