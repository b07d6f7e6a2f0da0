/*
 * Tip panel that inflates dialer_tips_dualsim_plugin into itself. When its child with id view is
 * tapped, it posts the PluginSettings.createEvent() event on ActionRouter.bus. The one- and
 * two-argument constructors chain to the three-argument one, which does the inflation and the
 * listener wiring.
 */
package com.daldato.dxbb.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.PluginSettings;

public class DialerTipsDualSimPlugin extends RelativeLayout implements
        View.OnClickListener {
    public DialerTipsDualSimPlugin(Context context) {
        this(context, null);
    }

    public DialerTipsDualSimPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerTipsDualSimPlugin(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.dialer_tips_dualsim_plugin, this);
        findViewById(R.id.view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionRouter.bus.post(PluginSettings.createEvent());
    }
}
