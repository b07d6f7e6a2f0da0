/*
 * Custom list row that, once its XML children are inflated, sets a selector drawable as its
 * background; the three constructors only forward to RelativeLayout.
 */
package com.daldato.dxbb.dialog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;

public class DialogListItemView extends RelativeLayout {
    public DialogListItemView(Context context) {
        super(context);
    }

    public DialogListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setSelectorBackground();
    }

    private void setSelectorBackground() {
        // Skipped in the layout editor preview, where isInEditMode is true, so the drawable lookup
        // only runs on a device.
        if (!isInEditMode()) {
            setBackgroundResource(R.drawable.setting_page_item_bg_selector);
        }
    }
}
