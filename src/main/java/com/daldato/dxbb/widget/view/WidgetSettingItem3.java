/*
 * A two-field row with a title from a string resource and a free-text value, inflated from its own
 * layout. Both text views are found in onFinishInflate, so the setters need that callback to have
 * run.
 */
package com.daldato.dxbb.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

/**
 * The third kind setting item.
 */
public class WidgetSettingItem3 extends FrameLayout {
    private TextView title;
    private TextView content;

    public WidgetSettingItem3(Context context) {
        this(context, null);
    }

    public WidgetSettingItem3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetSettingItem3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.widget_setting_item_3, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.item_title);
        content = (TextView) findViewById(R.id.item_content);
    }

    public void setTitle(int resId) {
        // The int is a string resource id, not a value to display.
        title.setText(resId);
    }

    public void setContent(CharSequence cs) {
        content.setText(cs);
    }
}
