/*
 * A row showing an icon, a title and a value, inflated from its own layout. The icon and title
 * take resource ids and the value takes any text. All three views are looked up in
 * onFinishInflate, which must run before any setter is used.
 */
package com.daldato.dxbb.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.dxbb.R;

/**
 * The second kind setting item.
 */
public class WidgetSettingItem2 extends FrameLayout {
    private ImageView icon;
    private TextView title;
    private TextView content;

    public WidgetSettingItem2(Context context) {
        this(context, null);
    }

    public WidgetSettingItem2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetSettingItem2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.widget_setting_item_2, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.item_icon);
        title = (TextView) findViewById(R.id.item_title);
        content = (TextView) findViewById(R.id.item_content);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    /**
     * Any CharSequence is accepted, so styled text keeps its spans.
     */
    public void setContent(CharSequence cs) {
        content.setText(cs);
    }
}
