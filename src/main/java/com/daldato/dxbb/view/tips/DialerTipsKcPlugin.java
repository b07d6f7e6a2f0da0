/*
 * Tip panel that inflates dialer_tips_kc_plugin, fills its tips text and posts the
 * PluginSettings.createEvent() event on ActionRouter.bus when the set child is tapped. All setup
 * runs in the three-argument constructor, which the other two reach by chaining.
 */
package com.daldato.dxbb.view.tips;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.PluginSettings;

public class DialerTipsKcPlugin extends RelativeLayout implements
        View.OnClickListener {
    public DialerTipsKcPlugin(Context context) {
        this(context, null);
    }

    public DialerTipsKcPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerTipsKcPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.dialer_tips_kc_plugin, this);
        final TextView textView = (TextView) findViewById(R.id.tips);
        // Running the kc_tip string through Html.fromHtml makes any HTML tags in it render as
        // styling; a plain setText would show them as literal text.
        textView.setText(Html.fromHtml(getResources().getString(
                R.string.kc_tip)));
        findViewById(R.id.set).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionRouter.bus.post(PluginSettings.createEvent());
    }
}
