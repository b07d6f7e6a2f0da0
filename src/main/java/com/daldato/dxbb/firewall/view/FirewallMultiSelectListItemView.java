/*
 * Row of a multi-select firewall list whose checkbox gets a custom button drawable once the layout
 * has been inflated.
 */
package com.daldato.dxbb.firewall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;

/**
 * 多选列表的item view
 */
public class FirewallMultiSelectListItemView extends RelativeLayout {
    public FirewallMultiSelectListItemView(Context context) {
        super(context);
    }

    public FirewallMultiSelectListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallMultiSelectListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyCheckboxDrawable();
    }

    /**
     * Runs after inflation because the checkbox is a child from the layout; it is skipped in the
     * layout editor, and a layout without a view with id checkbox makes the setButtonDrawable call
     * fail on null.
     */
    private void applyCheckboxDrawable() {
        if (!isInEditMode()) {
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
            checkBox.setButtonDrawable(R.drawable.firewall_checkbox_bg);
        }
    }
}
