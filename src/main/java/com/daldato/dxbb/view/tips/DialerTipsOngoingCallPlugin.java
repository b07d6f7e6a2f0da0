/*
 * Tip panel that inflates dialer_tips_ongoing_call_plugin and posts the
 * PluginSettings.createEvent() event on ActionRouter.bus when tapped. The constructors chain to
 * the three-argument one, which registers the same listener on two views.
 */
package com.daldato.dxbb.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.PluginSettings;

public class DialerTipsOngoingCallPlugin extends RelativeLayout implements
        View.OnClickListener {
    public DialerTipsOngoingCallPlugin(Context context) {
        this(context, null);
    }

    public DialerTipsOngoingCallPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerTipsOngoingCallPlugin(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.dialer_tips_ongoing_call_plugin, this);
        findViewById(R.id.set).setOnClickListener(this);
        // The panel itself also listens, so a tap anywhere on it, not only on the set child, posts
        // the same event; onClick does not check which view was hit.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionRouter.bus.post(PluginSettings.createEvent());
    }
}
