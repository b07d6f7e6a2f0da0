/*
 * Lays out one list row of two category cells and binds a category to each cell in one call.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.model.PublicPhoneCategory;

public class FNPublicPhoneCategoryListItemView extends LinearLayout {

    private FNPublicPhoneCategoryListItemContentView leftItem;
    private FNPublicPhoneCategoryListItemContentView rightItem;

    public FNPublicPhoneCategoryListItemView(Context context) {
        super(context);
    }

    public FNPublicPhoneCategoryListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The cells are resolved by id after inflation, so bind must follow onFinishInflate.
        leftItem = (FNPublicPhoneCategoryListItemContentView) findViewById(IdRes.left_item);
        rightItem = (FNPublicPhoneCategoryListItemContentView) findViewById(IdRes.right_item);
    }

    /**
     * Either argument may be null. That cell then clears itself, so a row can show a single
     * category when the count is odd.
     */
    public void bind(PublicPhoneCategory left, PublicPhoneCategory right) {
        leftItem.bind(left);
        rightItem.bind(right);
    }
}
