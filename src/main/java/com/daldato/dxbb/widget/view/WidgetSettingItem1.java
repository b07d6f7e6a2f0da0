/*
 * A row showing a title, a value and a hint from one inflated layout. The title and hint come from
 * string resource ids, while the value is free text with its own colour. Its text views are found
 * in onFinishInflate, so every setter assumes that callback has already run.
 */
package com.daldato.dxbb.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

/**
 * The first kind setting item.
 */
public class WidgetSettingItem1 extends FrameLayout {
    private TextView title;
    private TextView content;
    private TextView hint;

    public WidgetSettingItem1(Context context) {
        this(context, null);
    }

    public WidgetSettingItem1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetSettingItem1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.widget_setting_item_1, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.item_title);
        content = (TextView) findViewById(R.id.item_content);
        hint = (TextView) findViewById(R.id.item_hint);
    }

    public void setTitle(int resId) {
        // setText with an int treats it as a string resource id, not as a number to print.
        title.setText(resId);
    }

    public void setContent(CharSequence cs) {
        content.setText(cs);
    }

    public void setHint(int resId) {
        hint.setText(resId);
    }

    public void setContentColor(int color) {
        content.setTextColor(color);
    }
}
