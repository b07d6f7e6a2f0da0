/*
 * A RelativeLayout that declares itself a CompoundButton checked-change listener. Its inflate
 * hook, update() and onCheckedChanged have empty bodies, so it adds no behaviour beyond the base
 * layout and its three standard constructors.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

public class DefaultDialerSettingView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    public DefaultDialerSettingView(Context context) {
        super(context);
    }

    public DefaultDialerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultDialerSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


    }

    public void update() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
